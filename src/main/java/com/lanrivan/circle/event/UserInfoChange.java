/*
 * Message with no fields, so only its type carries meaning and any two instances are
 * interchangeable.
 */
package com.lanrivan.circle.event;

/**
 * 我的个人信息已更新。
 */
public class UserInfoChange {
	public UserInfoChange() {
	}
}
