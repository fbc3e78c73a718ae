package com.lanrivan.circle.bean;

import com.amap.api.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 地图上的标记(留言)。
 */
public class Marker implements Serializable {

	private Long id;
	@SerializedName("circle_id")
	private Long circleId;
	@SerializedName("user_id")
	private Long userId;
	@SerializedName("user_nickname")
	private String userNickname;
	/** 图标名 */
	private String type;
	private String text;
	/** 语音文件上传后的key */
	private String voice;
	private String voice_url;
	/** 语音秒数 */
	private Integer length;
	private String address;
	private Double latitude;
	private Double longitude;
	@SerializedName("create_time")
	private Date createTime;

	public Long getId() {
		return id;
	}

	public Long getCircleId() {
		return circleId;
	}

	public void setCircleId(Long circleId) {
		this.circleId = circleId;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getAddress() {
		return address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public LatLng getLatlng() {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}
}
