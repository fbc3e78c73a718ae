package com.lanrivan.circle.event;

import com.lanrivan.circle.bean.Marker;

/**
 * 回到地图并显示这个标记。
 */
public class MarkerBackMap {
	private Marker marker;

	public MarkerBackMap(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}
}
