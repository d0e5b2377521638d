// Stand-in for the IM SDK (not served): a conversation, messages in time order.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class EMConversation {
	private final String id;
	private final List<EMMessage> msgs = new ArrayList<EMMessage>();

	EMConversation(String id) { this.id = id; }

	synchronized void put(EMMessage m, boolean add) {
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).getMsgId().equals(m.getMsgId())) {
				msgs.set(i, m);
				return;
			}
		}
		if (add) {
			msgs.add(m);
			msgs.sort(new Comparator<EMMessage>() {
				@Override
				public int compare(EMMessage a, EMMessage b) {
					return Long.compare(a.getMsgTime(), b.getMsgTime());
				}
			});
		}
	}

	public String conversationId() { return id; }
	/**
	 * Returns every stored message, unlike the SDK, which returns only messages loaded into
	 * memory.
	 */
	public synchronized List<EMMessage> getAllMessages() { return new ArrayList<EMMessage>(msgs); }
	public synchronized EMMessage getLastMessage() { return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1); }

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage m : msgs) m.setUnread(false);
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : msgs) {
			if (m.isUnread()) n++;
		}
		return n;
	}

	public synchronized void removeMessage(String msgId) {
		for (Iterator<EMMessage> it = msgs.iterator(); it.hasNext();) {
			if (it.next().getMsgId().equals(msgId)) it.remove();
		}
	}
}
