package com.prirarix.whistle.common.http;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.OrgPositionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 200000: 上传 param 路径的文件 (multipart); 200001: 以表单提交 param (消息 id).
 */
public class AsyncUploadTask extends AsyncTask<Void, Void, ApiRequest> {
	private final ApiRequest request;
	private final Activity activity;
	private final OrgPositionUtils.Callback errorCallback;

	public AsyncUploadTask(ApiRequest request, Activity activity) {
		this(request, activity, null);
	}

	public AsyncUploadTask(ApiRequest request, Activity activity, OrgPositionUtils.Callback errorCallback) {
		this.request = request;
		this.activity = activity;
		this.errorCallback = errorCallback;
	}

	@Override
	protected ApiRequest doInBackground(Void... params) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("user_id", WhistleApplication.getInstance().account.getUserId());
		try {
			String body;
			if (request.code == 200000) {
				body = HttpManager.upload(request.url, form, new File(String.valueOf(request.param)));
			} else {
				form.put("message_id", String.valueOf(request.param));
				body = HttpManager.post(request.url, form);
			}
			HttpManager.parse(request, body, String.class);
		} catch (Exception e) {
			request.error = String.valueOf(e.getMessage());
		}
		return request;
	}

	@Override
	protected void onPostExecute(ApiRequest result) {
		if (activity.isFinishing()) {
			return;
		}
		if (result.code == 200000 && result.error == null) { // 新头像地址存入登录用户
			WhistleApplication application = WhistleApplication.getInstance();
			UserBean user = application.getUserBean();
			user.setHead(WhistleUtils.gson.fromJson((String) result.data, JsonObject.class).get("head").getAsString());
			application.setUserBean(user);
		}
		HttpManager.deliver(result);
		if (result.error != null && errorCallback != null) {
			errorCallback.onFailure(result.error);
		}
	}
}
