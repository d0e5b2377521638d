package com.prirarix.whistle.common.entity;

public class ServerConfigBean {
	private String url_main_server;
	private String domain;
	private int uploadurl_overtime;
	private AppConfigBean app_cfg;

	public String getUrl_main_server() { return url_main_server; }
	public String getDomain() { return domain; }
	public int getUploadurl_overtime() { return uploadurl_overtime; }

	public AppConfigBean getApp_cfg() {
		if (app_cfg == null) {
			app_cfg = new AppConfigBean();
		}
		return app_cfg;
	}
}
