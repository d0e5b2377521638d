/*
 * Builds form requests for user-related endpoints and hands each one to HttpManager.request, with
 * a URL from ApiUrls, a result type and a callback. Every form starts from the logged-in account's
 * user_id, so an account must be set in WhistleApplication before any call. Most methods pass the
 * caller's callback on unchanged. getUserInfo wraps it so that the application's own user record
 * is updated first.
 */
package com.prirarix.whistle.common.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.UserBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserInfoHttpClient {
	private static UserInfoHttpClient instance;

	/**
	 * Lazily creates the single instance; synchronized so that two threads cannot each build one.
	 */
	public static synchronized UserInfoHttpClient getInstance() {
		if (instance == null) {
			instance = new UserInfoHttpClient();
		}
		return instance;
	}

	/**
	 * The context is not used; this returns the same shared instance as getInstance().
	 */
	public static UserInfoHttpClient getInstance(Context context) {
		return getInstance();
	}

	/**
	 * 表单: 登录用户的 user_id 加上成对给出的键和值.
	 */
	private static Map<String, String> form(String... keyValues) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("user_id", WhistleApplication.getInstance().account.getUserId());
		// Arguments are read as key, value pairs, so form("msg_id", id) adds one field after
		// user_id. An odd count throws ArrayIndexOutOfBoundsException on the last key. A repeated
		// key such as user_id replaces the earlier value but keeps its first position.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.put(keyValues[i], keyValues[i + 1]);
		}
		return form;
	}

	/**
	 * 取用户资料; 是登录用户时同时保存到 application.
	 */
	public void getUserInfo(final String userId, final LoadDataCallback<UserBean> callback) {
		// The wrapper runs before the caller's callback on both paths, so the application copy is
		// updated before any listener sees the user.
		HttpManager.request(ApiUrls.getUserInfoUrl(), form("user_id", userId), UserBean.class, new LoadDataCallback<UserBean>() {
			@Override
			public void loadSuccess(UserBean user, boolean hasNext) {
				WhistleApplication application = WhistleApplication.getInstance();
				// Only the logged-in user's record is stored; userId must be non-null here, since
				// equals is called on it.
				if (userId.equals(application.account.getUserId())) {
					application.setUserBean(user);
				}
				// callback may be null; the request still runs and the application record is still
				// updated.
				if (callback != null) {
					callback.loadSuccess(user, hasNext);
				}
			}

			@Override
			public void loadFailed(Integer type, String error) {
				if (callback != null) {
					callback.loadFailed(type, error);
				}
			}
		});
	}

	public void setTaskScore() {
		// Sends only user_id and passes no callback, so callers learn nothing of the outcome.
		HttpManager.request(ApiUrls.getTaskScoreUrl(), form(), String.class, null);
	}

	public void reportAppOperation(String userId, int type, String appId, LoadDataCallback<String> callback) {
		HttpManager.request(ApiUrls.getAppOperationUrl(), form("user_id", userId, "type", String.valueOf(type), "app_id", appId),
				String.class, callback);
	}

	public void relayNotice(String userId, String title, String msgContent, String originalTitle, String pushTime,
			String msgType, String authToken, String receiver, String isTiming, String isReceipt, String receiptOptJson,
			String deviceId, HttpResponseHandler handler) {
		HttpManager.request(ApiUrls.getSendNoticeUrl(), form("user_id", userId, "title", title, "msg_content", msgContent,
				"original_title", originalTitle, "push_time", pushTime, "msg_type", msgType, "auth_token", authToken,
				"receiver", receiver, "is_timing", isTiming, "is_receipt", isReceipt, "receipt_opt_json", receiptOptJson,
				"device_id", deviceId), JsonObject.class, handler);
	}

	public void getCollectedNotices(String userId, int start, int size, LoadDataCallback<JsonObject> callback) {
		HttpManager.request(ApiUrls.getCollectedNoticesUrl(), form("user_id", userId, "start", String.valueOf(start),
				"size", String.valueOf(size)), JsonObject.class, callback);
	}

	public void collectNotice(String msgId, LoadDataCallback<String> callback) {
		HttpManager.request(ApiUrls.getCollectNoticeUrl(), form("msg_id", msgId), String.class, callback);
	}

	public void cancelCollectNotice(String msgId, LoadDataCallback<String> callback) {
		HttpManager.request(ApiUrls.getCancelCollectNoticeUrl(), form("msg_id", msgId), String.class, callback);
	}

	public void getNoticeAuthority(HttpResponseHandler handler) {
		HttpManager.request(ApiUrls.getNoticeAuthorityUrl(), form(), AuthorityListBean.class, handler);
	}

	public void getContacts(LoadDataCallback<List<UserBean>> callback) {
		// The anonymous TypeToken subclass keeps the generic List<UserBean> type, which a plain
		// class literal would lose.
		HttpManager.request(ApiUrls.getContactsUrl(), form(), new TypeToken<List<UserBean>>() { }.getType(), callback);
	}

	/**
	 * 保存联系方式 (landline, celphone, celphone_two, celphone_three, email), 应答为用户资料.
	 */
	public void editContact(Map<String, String> fields, LoadDataCallback<UserBean> callback) {
		Map<String, String> form = form();
		// Caller fields are added after the base form, so a user_id key in fields overrides the
		// account's value.
		form.putAll(fields);
		HttpManager.request(ApiUrls.getEditContactUrl(), form, UserBean.class, callback);
	}
}
