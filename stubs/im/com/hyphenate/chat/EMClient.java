// Stand-in for the IM SDK (not served): the in-memory IM client (no network).
package com.hyphenate.chat;

public class EMClient {
	private static final EMClient INSTANCE = new EMClient();
	private EMChatManager chatManager = new EMChatManager();
	private String user;

	public static EMClient getInstance() { return INSTANCE; }

	/**
	 * Takes no password and contacts no server, unlike the SDK.
	 */
	public void login(String jid) {
		user = jid;
		chatManager = new EMChatManager();
	}

	public String getCurrentUser() { return user; }
	public EMChatManager chatManager() { return chatManager; }
}
