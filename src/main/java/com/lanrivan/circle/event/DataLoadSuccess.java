package com.lanrivan.circle.event;

/**
 * 数据加载成功。
 */
public class DataLoadSuccess {
	private String message;

	public DataLoadSuccess(String message) {
		this.message = message;
	}
}
