package com.lanrivan.circle.event;

/**
 * 圈子创建成功。
 */
public class CircleCreateSucessed {
	public CircleCreateSucessed() {
	}
}
