package com.lanrivan.circle.event;

/**
 * 取消创建圈子。
 */
public class CircleCreateCancel {
	public CircleCreateCancel() {
	}
}
