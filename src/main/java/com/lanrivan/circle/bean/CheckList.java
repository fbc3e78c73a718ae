/*
 * Gson-mapped checklist item in a circle, with colour level, status, optional coordinates and who
 * created and last updated it. Only getters exist, so values come from JSON.
 */
package com.lanrivan.circle.bean;

import com.amap.api.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CheckList implements Serializable {

	private Long id;
	@SerializedName("circle_id")
	private Long circleId;
	private String content;
	/** 10 红，20 黄，30 绿，40 紫 */
	private Integer level;
	/** 0 未完成，1 已完成，2 已删除 */
	private Integer status;
	private Double latitude;
	private Double longitude;
	@SerializedName("create_time")
	private Date createTime;
	/**
	 * Creator and last updater are kept apart; only the updater carries a nickname.
	 */
	@SerializedName("create_user_id")
	private Long createUserId;
	@SerializedName("update_time")
	private Date updateTime;
	@SerializedName("update_user_id")
	private Long updateUserId;
	@SerializedName("update_user_nickname")
	private String updateUserNickName;

	public Long getId() {
		return id;
	}

	public Long getCircleId() {
		return circleId;
	}

	public String getContent() {
		return content;
	}

	public Integer getLevel() {
		return level;
	}

	public Integer getStatus() {
		return status;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public Long getUpdateUserId() {
		return updateUserId;
	}

	public String getUpdateUserNickName() {
		return updateUserNickName;
	}

	/**
	 * Returns null if either coordinate is missing, so callers can skip map placement; otherwise a
	 * new AMap LatLng is built on each call.
	 */
	public LatLng getLatLng() {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}
}
