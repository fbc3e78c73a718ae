// Stand-in for the AMap SDK (com.amap.api.services.geocoder.RegeocodeQuery): a point to name, with a search radius.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;
	final String latLonType;

	/** radius in metres; latLonType is GeocodeSearch.AMAP or GeocodeSearch.GPS. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
		this.latLonType = latLonType;
	}
}
