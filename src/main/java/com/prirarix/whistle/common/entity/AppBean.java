package com.prirarix.whistle.common.entity;

public class AppBean {
	private String app_id;
	private String app_name;
	private String url;
	private String icon;

	public void setApp_id(String app_id) { this.app_id = app_id; }
	public String getApp_name() { return app_name; }
	public void setApp_name(String app_name) { this.app_name = app_name; }
	public void setUrl(String url) { this.url = url; }
	public void setIcon(String icon) { this.icon = icon; }
}
