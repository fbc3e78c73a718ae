// Stand-in for the AMap SDK (com.amap.api.maps.model.MarkerOptions): how a marker is to be made.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
	LatLng position;
	ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
	float anchorU = 0.5f, anchorV = 1f;
	String title, snippet;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
		return this;
	}

	/** The frames of an animated marker; this stand-in draws the first. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = new ArrayList<BitmapDescriptor>(icons);
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	/** Frame period, perspective and dragging change nothing on the in-memory map (it takes no drags). */
	public MarkerOptions period(int period) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
