package com.lanrivan.circle.event;

/**
 * 拍照或选图完成。
 */
public class TakePicSucess {
	private String path;
	private int requestCode;

	public TakePicSucess(String path, int requestCode) {
		this.path = path;
		this.requestCode = requestCode;
	}

	public String getPath() {
		return path;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
