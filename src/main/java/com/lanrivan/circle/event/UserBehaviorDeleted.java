/*
 * Message object holding the id of one deleted personal entry, read through getId; the primitive
 * long can never be null.
 */
package com.lanrivan.circle.event;

/**
 * 个人主页的一条动态已删除。
 */
public class UserBehaviorDeleted {
	private long id;

	public UserBehaviorDeleted(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
