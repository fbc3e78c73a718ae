/*
 * Gson-mapped reaction: a value plus the reacting user's id, avatar and nickname, read from
 * snake_case keys.
 */
package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 对动态的表态。
 */
public class Attitude implements Serializable {

	/** 1..5 */
	private Integer attitude;
	@SerializedName("user_id")
	private Long userId;
	@SerializedName("user_avatar")
	private Long userAvatar;
	@SerializedName("user_nickname")
	private String userNickname;

	public Integer getAttitude() {
		return attitude;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getUserAvatar() {
		return userAvatar;
	}

	public String getUserNickname() {
		return userNickname;
	}
}
