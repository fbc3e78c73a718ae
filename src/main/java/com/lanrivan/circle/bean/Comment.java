/*
 * Gson-mapped comment on a Behavior, listed in its comments; holds text, author nickname, reply
 * target nickname and create time, all read-only.
 */
package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 对动态的评论；targetUserNickname 非空时是回复。
 */
public class Comment implements Serializable {

	private String content;
	@SerializedName("user_nickname")
	private String userNickname;
	@SerializedName("target_user_nickname")
	private String targetUserNickname;
	@SerializedName("create_time")
	private Date createTime;

	public String getContent() {
		return content;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public String getTargetUserNickname() {
		return targetUserNickname;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
