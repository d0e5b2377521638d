package com.prirarix.whistle.common.http;

/**
 * 一次请求: 成功时 data 为服务器返回的数据, 失败时 error 为原因.
 */
public class ApiRequest {
	public final int code;
	public final String url;
	public final Object param;
	public final Object callback;
	public Object data;
	public int errorCode;
	public String error;

	public ApiRequest(int code, String url, Object param, Object callback) {
		this.code = code;
		this.url = url;
		this.param = param;
		this.callback = callback;
	}
}
