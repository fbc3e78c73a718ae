// Stand-in for the AMap SDK (com.amap.api.services.geocoder.RegeocodeQuery): a point to name, with a search radius.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	/** radius in metres; latLonType (the app passes GeocodeSearch.AMAP) changes nothing here. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
