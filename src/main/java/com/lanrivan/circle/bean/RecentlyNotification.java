package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 最近邀请过的人。
 */
public class RecentlyNotification implements Serializable {

	private String phone;
	private String nickname;
	@SerializedName("avatar_url")
	private String avatarUrl;
	private Date time;
	/** 显示的邀请状态，如 已加入、待接受、已拒绝 */
	@SerializedName("show_status")
	private String showStatus;

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public Date getTime() {
		return time;
	}

	public String getShowStatus() {
		return showStatus;
	}
}
