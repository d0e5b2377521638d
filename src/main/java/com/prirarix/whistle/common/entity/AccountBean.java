package com.prirarix.whistle.common.entity;

/**
 * 登录留下的帐号 (server_config.json 的 account).
 */
public class AccountBean {
	private String user_id;
	private String jid;
	private String verify_key;
	private String language;
	private String device_token;

	public String getUserId() { return user_id; }
	public String getJid() { return jid; }
	public String getVerifyKey() { return verify_key; }
	public String getLanguage() { return language; }
	public String getDeviceToken() { return device_token; }
}
