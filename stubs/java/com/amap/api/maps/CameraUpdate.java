// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdate): a camera change, applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

import java.util.function.Function;

public class CameraUpdate {
	final Function<AMap, CameraPosition> change;

	CameraUpdate(Function<AMap, CameraPosition> change) {
		this.change = change;
	}
}
