package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.app.WhistleApplication;

public final class ApiUrls {

	private static String url(String path) {
		return WhistleApplication.getInstance().serverConfig.getUrl_main_server() + path;
	}

	public static String getUserInfoUrl() { return url("api/user/info"); }
	public static String getUploadHeadUrl() { return url("api/user/upload_head"); }
	public static String getEditContactUrl() { return url("api/user/edit_contact"); }
	public static String getTaskScoreUrl() { return url("api/user/task_score"); }
	public static String getAppOperationUrl() { return url("api/app/operation"); }
	public static String getSubmitResultUrl() { return url("api/msg/submit_result"); }
	public static String getContactsUrl() { return url("api/contacts"); }
	public static String getNoticeAuthorityUrl() { return url("api/notice/authority"); }
	public static String getCollectedNoticesUrl() { return url("api/notice/collected"); }
	public static String getCollectNoticeUrl() { return url("api/notice/collect"); }
	public static String getCancelCollectNoticeUrl() { return url("api/notice/cancel_collect"); }
	public static String getSendNoticeUrl() { return url("api/notice/send"); }
}
