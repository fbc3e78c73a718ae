package com.lanrivan.circle.event;

import com.lanrivan.circle.bean.Marker;

/**
 * 查看标记的更多操作。
 */
public class MarkerMore {
	private Marker marker;

	public MarkerMore(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}
}
