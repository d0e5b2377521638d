package com.prirarix.whistle.common.entity;

public class NoticeBean {
	private String msg_id;
	private String title;
	private String msg_content;
	private long send_time;
	private int is_receipt;
	private String receipt_opt_json;
	private int is_authoritative;
	private String sms_content;

	public String getMsg_id() { return msg_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getMsg_content() { return msg_content; }
	public void setMsg_content(String msg_content) { this.msg_content = msg_content; }
	public long getSend_time() { return send_time; }
	public void setSend_time(long send_time) { this.send_time = send_time; }
	public int getIs_receipt() { return is_receipt; }
	public void setIs_receipt(int is_receipt) { this.is_receipt = is_receipt; }
	public String getReceipt_opt_json() { return receipt_opt_json; }
	public void setReceipt_opt_json(String receipt_opt_json) { this.receipt_opt_json = receipt_opt_json; }
	public void setIs_authoritative(int is_authoritative) { this.is_authoritative = is_authoritative; }
	public void setSms_content(String sms_content) { this.sms_content = sms_content; }
}
