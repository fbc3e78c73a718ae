package com.lanrivan.circle.event;

/**
 * 好友列表已刷新。
 */
public class FriendRefreshed {
	public FriendRefreshed() {
	}
}
