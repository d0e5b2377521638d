package com.prirarix.whistle.common.entity;

public class AppConfigBean {
	private boolean localGround;
	private String bind_tell;
	private String bind_mail;

	public boolean isLocalGround() { return localGround; }
	public String getBind_tell() { return bind_tell; }
	public String getBind_mail() { return bind_mail; }
}
