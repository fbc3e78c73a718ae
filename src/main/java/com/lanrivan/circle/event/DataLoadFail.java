package com.lanrivan.circle.event;

/**
 * 数据加载失败。
 */
public class DataLoadFail {
	private String message;

	public DataLoadFail(String message) {
		this.message = message;
	}
}
