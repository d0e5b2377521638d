// Stand-in for the IM SDK (not served): a chat message; Parcelable.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;
import com.hyphenate.exceptions.HyphenateException;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONObject;

public class EMMessage implements Parcelable {
	public enum Type { TXT, IMAGE, VOICE, FILE }
	public enum ChatType { Chat, GroupChat }
	public enum Direct { SEND, RECEIVE }

	private static final AtomicLong SEQ = new AtomicLong();
	private String msgId, from, to;
	private Type type;
	private Direct direct;
	private ChatType chatType = ChatType.Chat;
	private long msgTime = System.currentTimeMillis();
	private boolean unread;
	private EMMessageBody body;
	private final Map<String, Object> attrs = new HashMap<>();

	private EMMessage(Type t, Direct d, EMMessageBody b, String to) {
		type = t;
		direct = d;
		body = b;
		msgId = msgTime + "-" + SEQ.incrementAndGet();
		String me = EMClient.getInstance().getCurrentUser();
		unread = d == Direct.RECEIVE;
		from = unread ? null : me;
		this.to = unread ? me : to;
	}

	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(Type.TXT, Direct.SEND, new EMTextMessageBody(text), to);
	}

	// null when the file is missing
	public static EMMessage createImageSendMessage(String path, boolean sendOriginal, String to) {
		File f = new File(String.valueOf(path));
		return f.exists() ? new EMMessage(Type.IMAGE, Direct.SEND, new EMImageMessageBody(f), to) : null;
	}

	public static EMMessage createReceiveMessage(Type type) { return new EMMessage(type, Direct.RECEIVE, null, null); }

	public Type getType() { return type; }
	public EMMessageBody getBody() { return body; }
	public void addBody(EMMessageBody b) { body = b; }
	public String getMsgId() { return msgId; }
	public long getMsgTime() { return msgTime; }
	public String getFrom() { return from; }
	public void setFrom(String f) { from = f; }
	public String getTo() { return to; }
	public void setTo(String t) { to = t; }
	// the other party
	public String getUserName() { return direct == Direct.RECEIVE ? from : to; }
	public Direct direct() { return direct; }
	public ChatType getChatType() { return chatType; }
	public void setChatType(ChatType c) { chatType = c; }
	public boolean isUnread() { return unread; }
	public void setUnread(boolean u) { unread = u; }

	public void setAttribute(String k, String v) { attrs.put(k, v); }
	public void setAttribute(String k, int v) { attrs.put(k, v); }
	public void setAttribute(String k, long v) { attrs.put(k, v); }
	public void setAttribute(String k, boolean v) { attrs.put(k, v); }
	public void setAttribute(String k, JSONObject v) { attrs.put(k, v); }

	private <T> T get(String k, Class<T> c, T def) {
		Object v = attrs.get(k);
		if (c == Long.class && v instanceof Integer) v = ((Integer) v).longValue();
		return c.isInstance(v) ? c.cast(v) : def;
	}

	private <T> T get(String k, Class<T> c) throws HyphenateException {
		T v = get(k, c, null);
		if (v == null) throw new HyphenateException("no " + c.getSimpleName() + " attribute " + k);
		return v;
	}

	public String getStringAttribute(String k) throws HyphenateException { return get(k, String.class); }
	public long getLongAttribute(String k) throws HyphenateException { return get(k, Long.class); }
	public JSONObject getJSONObjectAttribute(String k) throws HyphenateException { return get(k, JSONObject.class); }
	public String getStringAttribute(String k, String d) { return get(k, String.class, d); }
	public int getIntAttribute(String k, int d) { return get(k, Integer.class, d); }
	public long getLongAttribute(String k, long d) { return get(k, Long.class, d); }
	public boolean getBooleanAttribute(String k, boolean d) { return get(k, Boolean.class, d); }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel p, int flags) {
		EMMessageBody b = body != null ? body : new EMMessageBody();
		p.writeStringArray(new String[]{msgId, from, to, b.local, b.remote});
		p.writeIntArray(new int[]{type.ordinal(), direct.ordinal(), chatType.ordinal(), unread ? 1 : 0, body == null ? 0 : 1, b.len});
		p.writeLong(msgTime);
		Map<String, Object> m = new HashMap<>(attrs);
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (e.getValue() instanceof JSONObject) e.setValue(new String[]{e.getValue().toString()});
		}
		p.writeMap(m);
	}

	private EMMessage(Parcel p) {
		String[] s = p.createStringArray();
		int[] e = p.createIntArray();
		msgId = s[0];
		from = s[1];
		to = s[2];
		type = Type.values()[e[0]];
		direct = Direct.values()[e[1]];
		chatType = ChatType.values()[e[2]];
		unread = e[3] == 1;
		File f = new File("");
		if (e[4] > 0) {
			// A FILE message's body is rebuilt as a text body here, unlike the SDK, which keeps
			// the body type; with no body the message comes back with none.
			body = type == Type.IMAGE ? new EMImageMessageBody(f) : type == Type.VOICE ? new EMVoiceMessageBody(f, 0) : new EMTextMessageBody(null);
			body.local = s[3];
			body.remote = s[4];
			body.len = e[5];
		}
		msgTime = p.readLong();
		p.readMap(attrs, null);
		for (Map.Entry<String, Object> a : attrs.entrySet()) {
			try {
				// A JSON attribute that fails to parse becomes null rather than throwing.
				if (a.getValue() instanceof String[]) a.setValue(new JSONObject(((String[]) a.getValue())[0]));
			} catch (Exception x) {
				a.setValue(null);
			}
		}
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel p) { return new EMMessage(p); }

		@Override
		public EMMessage[] newArray(int n) { return new EMMessage[n]; }
	};
}
