package com.lanrivan.circle.event;

/**
 * 我的位置已更新。
 */
public class MyLocationChanged {
	public MyLocationChanged() {
	}
}
