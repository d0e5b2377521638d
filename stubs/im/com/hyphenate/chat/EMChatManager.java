// Stand-in for the IM SDK (not served): the conversations, in memory.
package com.hyphenate.chat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private final Map<String, EMConversation> all = Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());

	public Map<String, EMConversation> getAllConversations() { return all; }
	public EMConversation getConversation(String id) { return all.get(id); }
	public void deleteConversation(String id, boolean deleteMessages) { all.remove(id); }

	/**
	 * Stores the message at once, with no network and no status callback, unlike the SDK, which
	 * sends it asynchronously.
	 */
	public void sendMessage(EMMessage m) {
		m.setFrom(EMClient.getInstance().getCurrentUser());
		m.setUnread(false);
		store(m);
	}

	public void updateMessage(EMMessage m) {
		EMConversation c = all.get(idOf(m));
		if (c != null) c.put(m, false);
	}

	// messages that arrive (what the IM server would deliver)
	public void importMessages(List<EMMessage> list) {
		for (EMMessage m : list) store(m);
	}

	private static String idOf(EMMessage m) { return m.getChatType() == EMMessage.ChatType.GroupChat ? m.getTo() : m.getUserName(); }

	private void store(EMMessage m) {
		String id = idOf(m);
		EMConversation c;
		synchronized (all) {
			c = all.get(id);
			if (c == null) {
				c = new EMConversation(id);
				all.put(id, c);
			}
		}
		c.put(m, true);
	}
}
