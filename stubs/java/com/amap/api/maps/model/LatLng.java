// Stand-in for the AMap SDK (com.amap.api.maps.model.LatLng): a geographic point.
package com.amap.api.maps.model;

import java.io.Serializable;

public class LatLng implements Serializable {
	public final double latitude;
	public final double longitude;

	/**
	 * Stores both values as given; AMap's LatLng clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) return false;
		LatLng p = (LatLng) o;
		return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
