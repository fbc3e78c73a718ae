package com.lanrivan.circle.event;

/**
 * 数据加载中。
 */
public class DataLoading {
	private String message;

	public DataLoading(String message) {
		this.message = message;
	}
}
