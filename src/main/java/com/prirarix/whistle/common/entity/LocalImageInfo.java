package com.prirarix.whistle.common.entity;

public class LocalImageInfo {
	private String imagePath;

	public LocalImageInfo(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() { return imagePath; }
}
