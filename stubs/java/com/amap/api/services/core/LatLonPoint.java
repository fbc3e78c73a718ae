// Stand-in for the AMap SDK (com.amap.api.services.core.LatLonPoint): a point for the search services.
package com.amap.api.services.core;

public class LatLonPoint {
	private final double latitude, longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
