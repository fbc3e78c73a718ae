package com.lanrivan.circle.event;

/**
 * 地图镜头移到指定位置。
 */
public class BackMapCamera {
	private Double latitude;
	private Double longitude;

	public BackMapCamera(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
