package com.lanrivan.circle.bean;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.io.Serializable;
import java.util.Date;

public class Place implements Serializable {

	private Long id;
	private Long circle_id;
	/** 创建者 */
	private Long user_id;
	private String name;
	private String address;
	private Double latitude;
	private Double longitude;
	/** 半径，单位米 */
	private Integer radius;
	private Float scale_zoom;
	/** 图片的媒体id */
	private Long picture;
	private Date create_time;
	/** 地图上的标记，不进JSON也不序列化 */
	private transient Marker marker;

	public Long getId() {
		return id;
	}

	public Long getCircle_id() {
		return circle_id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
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

	public Integer getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public Float getScale_zoom() {
		return scale_zoom;
	}

	public Long getPicture() {
		return picture;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public LatLng getLatlng() {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}

	/** 把source除地图标记以外的字段复制到target，返回target */
	public Place clonePlaceWithOutMarker(Place target, Place source) {
		target.id = source.id;
		target.circle_id = source.circle_id;
		target.user_id = source.user_id;
		target.name = source.name;
		target.address = source.address;
		target.latitude = source.latitude;
		target.longitude = source.longitude;
		target.radius = source.radius;
		target.scale_zoom = source.scale_zoom;
		target.picture = source.picture;
		target.create_time = source.create_time;
		target.marker = null;
		return target;
	}
}
