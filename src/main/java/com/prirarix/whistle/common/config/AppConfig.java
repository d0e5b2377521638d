package com.prirarix.whistle.common.config;

/**
 * 最小版本号等配置, 读自 server_config.json.
 */
public class AppConfig {
	private String min_version;
	private String file_min_version;
	private String file_new_min_version;
	private String app_share_min_version;

	public String getMinVersion() { return min_version; }
	public String getFileMinVersion() { return file_min_version; }
	public String getFileNewMinVersion() { return file_new_min_version; }
	public String getAppShareMinVersion() { return app_share_min_version; }
}
