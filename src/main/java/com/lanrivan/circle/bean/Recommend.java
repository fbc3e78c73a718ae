package com.lanrivan.circle.bean;

import java.io.Serializable;

/**
 * 推荐内容。
 */
public class Recommend implements Serializable {

	private String name;
	private String description;
	/** 图片地址 */
	private String image;
	private String url;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
