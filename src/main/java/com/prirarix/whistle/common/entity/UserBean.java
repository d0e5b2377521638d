package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

public class UserBean {
	private String user_id;
	private String jid;
	private String name;
	private String head;
	private String sex;
	private String student_number;
	private String landline;
	private String celphone;
	private String celphone_two;
	private String celphone_three;
	private String email;
	private int bind_phone;
	private String preHeadUrl;
	private List<OrgInfoBean> org;

	public String getUser_id() { return user_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
	public String getJid() { return jid; }
	public void setJid(String jid) { this.jid = jid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public void setSex(String sex) { this.sex = sex; }
	public String getStudent_number() { return student_number; }
	public String getLandline() { return landline; }
	public String getLandlineText() { return landline; }
	public String getCelphone() { return celphone; }
	public String getCelphone_two() { return celphone_two; }
	public String getCelphone_three() { return celphone_three; }
	public String getPhoneText1() { return celphone; }
	public String getPhoneText2() { return celphone_two; }
	public String getPhoneText3() { return celphone_three; }
	public String getEmail() { return email; }
	public boolean hasBindPhone() { return bind_phone == 1; }
	public String getPreHeadUrl() { return preHeadUrl; }
	public void setPreHeadUrl(String preHeadUrl) { this.preHeadUrl = preHeadUrl; }

	public List<OrgInfoBean> getOrg() {
		if (org == null) {
			org = new ArrayList<OrgInfoBean>();
		}
		return org;
	}
}
