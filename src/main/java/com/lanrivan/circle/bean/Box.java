/*
 * Map treasure box holding only an id and a url, both read-only.
 */
package com.lanrivan.circle.bean;

import java.io.Serializable;

/**
 * 地图上的宝箱。
 */
public class Box implements Serializable {

	private Long id;
	private String url;

	public Long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
