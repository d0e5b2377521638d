package com.prirarix.whistle.common.entity;

import java.util.List;

public class ReceiverBean {
	private List<String> custom;
	private List<String> org;
	private List<String> user;

	public ReceiverBean(List<String> custom, List<String> org, List<String> user) {
		this.custom = custom;
		this.org = org;
		this.user = user;
	}

	public List<String> getCustom() { return custom; }
	public List<String> getOrg() { return org; }
	public List<String> getUser() { return user; }
}
