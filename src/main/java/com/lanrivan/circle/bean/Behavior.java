/*
 * Gson-mapped news item that also serves as a PathTimeLine entry, placed on the timeline by
 * getTime. It bundles the poster, the content for its type, picture media ids, nested Attitude and
 * Comment lists and an optional place. Only id has a setter; all other values come from the JSON
 * keys named in SerializedName.
 */
package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;
import com.lanrivan.circle.component.PathTimeLine;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 一条动态。
 */
public class Behavior implements PathTimeLine, Serializable {

	private Long id;
	@SerializedName("user_id")
	private Long userId;
	@SerializedName("user_nickname")
	private String userNickname;
	/** 发布者头像的媒体id */
	@SerializedName("user_avatar")
	private Long userAvatar;
	/** 2 照片，3 文字，4 签到，5 求助，8 低电量，6001..6003 标记，7001..7004 行程 */
	private Integer type;
	private Integer subtype;
	private String title;
	private String content;
	/** 图片的媒体id */
	private List<Long> pictures;
	private List<Attitude> attitudes;
	private List<Comment> comments;
	@SerializedName("create_time")
	private Date createTime;
	/**
	 * Address and the boxed coordinates may each be null when the item has no place.
	 */
	private String address;
	private Double latitude;
	private Double longitude;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public Long getUserAvatar() {
		return userAvatar;
	}

	public Integer getType() {
		return type;
	}

	public Integer getSubtype() {
		return subtype;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public List<Long> getPictures() {
		return pictures;
	}

	public List<Attitude> getAttitudes() {
		return attitudes;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getAddress() {
		return address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	/** 时间轴上的时间：发布时间 */
	@Override
	public long getTime() {
		// Unboxes createTime, so it must not be null; the result is epoch milliseconds.
		return createTime.getTime();
	}
}
