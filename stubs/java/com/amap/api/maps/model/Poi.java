// Stand-in for the AMap SDK (com.amap.api.maps.model.Poi): a point of interest tapped on the map.
package com.amap.api.maps.model;

public class Poi {
	private final String name;
	private final LatLng coordinate;

	public Poi(String name, LatLng coordinate) {
		this.name = name;
		this.coordinate = coordinate;
	}

	public String getName() {
		return name;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}
}
