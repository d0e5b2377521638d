package com.prirarix.whistle.common.entity;

import java.util.ArrayList;
import java.util.List;

public class NoticeContentBean {
	private List<String> message;
	private List<String> img_path;
	private List<String> file;
	private String location;
	private long time;
	private String signature;
	private String signatureTime;
	private int hideSenderInfo;

	public List<String> getMessage() {
		if (message == null) {
			message = new ArrayList<String>();
		}
		return message;
	}

	public void setMessage(List<String> message) { this.message = message; }

	public List<String> getImg_path() {
		if (img_path == null) {
			img_path = new ArrayList<String>();
		}
		return img_path;
	}

	public void setImg_path(List<String> img_path) { this.img_path = img_path; }

	public List<String> getFile() {
		if (file == null) {
			file = new ArrayList<String>();
		}
		return file;
	}

	public void setFile(List<String> file) { this.file = file; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public void setSignatureTime(String signatureTime) { this.signatureTime = signatureTime; }
	public void setHideSenderInfo(int hideSenderInfo) { this.hideSenderInfo = hideSenderInfo; }
}
