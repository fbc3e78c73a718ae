package com.lanrivan.circle.event;

/**
 * 地图移到指定位置。
 */
public class MapMove {
	private Double latitude;
	private Double longitude;

	public MapMove(Double latitude, Double longitude) {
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
