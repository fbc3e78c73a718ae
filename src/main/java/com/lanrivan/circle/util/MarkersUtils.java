/*
 * Looks up a drawable by name at runtime. A null name, or one with no matching resource
 * (getIdentifier returns 0), falls back to a default marker image.
 */
package com.lanrivan.circle.util;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;

/** 标记图标名（"marker_1".."marker_28"）→ 图片资源 */
public class MarkersUtils {

	public static int getMarker(String name) {
		int resId = name == null ? 0
				: App.applicationContext.getResources().getIdentifier(name, "drawable", App.applicationContext.getPackageName());
		// 没有这张图时用默认的标记图
		return resId != 0 ? resId : R.drawable.ic_homepage_tab23_f;
	}
}
