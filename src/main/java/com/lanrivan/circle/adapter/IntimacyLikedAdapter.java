/*
 * Adds no behaviour to SimpleAdapter, so the from keys and to view ids given by the caller decide
 * every binding.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 亲密圈动态下的表态列表（头像加表态图标），按SimpleAdapter的规则绑定。
 */
public class IntimacyLikedAdapter extends SimpleAdapter {

	public IntimacyLikedAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
