package com.prirarix.whistle.common.http;

/**
 * 服务器的应答: {"code":0,"msg":"","data":...}
 */
public class DataObject<T> {
	private int code;
	private String msg;
	private T data;

	public int getCode() { return code; }
	public String getMsg() { return msg; }
	public T getData() { return data; }
}
