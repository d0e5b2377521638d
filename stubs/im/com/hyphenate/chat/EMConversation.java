// Stand-in for the IM SDK (not served): a conversation, messages in time order.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String id;
	private final List<EMMessage> msgs = new ArrayList<>();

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
			msgs.sort((a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime()));
		}
	}

	public String conversationId() { return id; }
	public synchronized List<EMMessage> getAllMessages() { return new ArrayList<>(msgs); }
	public synchronized EMMessage getLastMessage() { return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1); }
	public synchronized void markAllMessagesAsRead() { msgs.forEach(m -> m.setUnread(false)); }
	public synchronized int getUnreadMsgCount() { return (int) msgs.stream().filter(EMMessage::isUnread).count(); }
	public synchronized void removeMessage(String msgId) { msgs.removeIf(m -> m.getMsgId().equals(msgId)); }
}
