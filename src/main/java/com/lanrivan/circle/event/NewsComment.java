package com.lanrivan.circle.event;

import java.util.HashMap;
import java.util.List;

/**
 * 动态的表态列表有变化。
 */
public class NewsComment {
	private List<HashMap<String, Object>> likedData;
	private int position;

	public NewsComment(List<HashMap<String, Object>> likedData, int position) {
		this.likedData = likedData;
		this.position = position;
	}

	public List<HashMap<String, Object>> getLikedData() {
		return likedData;
	}

	public int getPosition() {
		return position;
	}
}
