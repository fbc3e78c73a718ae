// Stand-in for the AMap SDK (com.amap.api.maps.model.PolylineOptions): how a line is to be made.
package com.amap.api.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

public class PolylineOptions {
	final ArrayList<LatLng> points = new ArrayList<LatLng>();
	float width = 10;
	int color = Color.BLACK;
	boolean dotted;

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** Lines are drawn straight and in the order added, so geodesic and zIndex change nothing. */
	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		this.dotted = dotted;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		return this;
	}
}
