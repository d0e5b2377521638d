package com.prirarix.whistle.common.http;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.widget.ToastUtils;

/**
 * 应答处理: 成功时 request.data 是 DataObject, 失败时先提示 setFailedMessage 给的文字.
 */
public abstract class HttpResponseHandler {
	private int failedMessage;

	public void setFailedMessage(int resId) {
		failedMessage = resId;
	}

	public abstract void onSuccess(ApiRequest request);

	public abstract void onFailure(ApiRequest request);

	void handle(ApiRequest request) {
		if (request.error == null) {
			onSuccess(request);
			return;
		}
		if (failedMessage != 0) {
			ToastUtils.show(BaseApplication.getAppContext(), failedMessage);
		}
		onFailure(request);
	}
}
