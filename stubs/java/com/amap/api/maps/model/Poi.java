// Stand-in for the AMap SDK (com.amap.api.maps.model.Poi): a point of interest tapped on the map.
package com.amap.api.maps.model;

public class Poi {
	private final String name;

	public Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
