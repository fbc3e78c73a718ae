/*
 * Converts a search-service LatLonPoint into a map LatLng by copying its latitude and longitude.
 */
package com.lanrivan.circle.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/** 高德地图相关的转换 */
public class AMapUtil {

	/** 搜索结果的坐标转成地图坐标 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
