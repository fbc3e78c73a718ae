// Stand-in for the AMap SDK (com.amap.api.maps.model.MyLocationStyle): the look of the my-location layer.
package com.amap.api.maps.model;

public class MyLocationStyle {
	BitmapDescriptor icon;
	int strokeColor, radiusFillColor;
	float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
