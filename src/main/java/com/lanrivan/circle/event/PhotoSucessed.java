package com.lanrivan.circle.event;

/**
 * 照片动态发布成功。
 */
public class PhotoSucessed {
	public PhotoSucessed() {
	}
}
