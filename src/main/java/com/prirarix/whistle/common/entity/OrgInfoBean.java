package com.prirarix.whistle.common.entity;

public class OrgInfoBean {
	private String org_id;
	private String name;
	private String position;

	public String getOrg_id() { return org_id; }
	public String getName() { return name; }
	public String getPosition() { return position; }
}
