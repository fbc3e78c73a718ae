package com.lanrivan.circle.event;

import com.lanrivan.circle.bean.Marker;

/**
 * 标记已删除。
 */
public class MarkerDelete {
	private Marker marker;

	public MarkerDelete(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}
}
