package com.lanrivan.circle.event;

/**
 * 登录后的数据初始化完成。
 */
public class DataInitSucessed {
	private int type;

	public DataInitSucessed(int type) {
		this.type = type;
	}
}
