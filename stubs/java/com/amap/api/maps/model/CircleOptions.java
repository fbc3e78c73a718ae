// Stand-in for the AMap SDK (com.amap.api.maps.model.CircleOptions): how a circle is to be made.
package com.amap.api.maps.model;

import android.graphics.Color;

public class CircleOptions {
	LatLng center;
	double radius;
	int fillColor = Color.TRANSPARENT, strokeColor = Color.BLACK;
	float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** Metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
