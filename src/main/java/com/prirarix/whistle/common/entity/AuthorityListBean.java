package com.prirarix.whistle.common.entity;

public class AuthorityListBean {
	private int flag;
	private int isAuthor;
	private int sms_flag;
	private int sms_open;
	private int sms_template_flag;
	private String sms_template_text;
	private int sms_url_flag;

	public int getFlag() { return flag; }
	public int getIsAuthor() { return isAuthor; }
	public boolean canSendSMS() { return sms_flag == 1; }
	public boolean isSendSMSOpen() { return sms_open == 1; }
	public int getSms_template_flag() { return sms_template_flag; }
	public String getSms_template_text() { return sms_template_text; }
	public int getSms_url_flag() { return sms_url_flag; }
}
