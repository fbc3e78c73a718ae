package com.lanrivan.circle.bean;

import java.io.Serializable;

/**
 * 相册里的一张照片，id 是媒体id。
 */
public class NetPhoto implements Serializable {

	private Long id;

	public Long getId() {
		return id;
	}
}
