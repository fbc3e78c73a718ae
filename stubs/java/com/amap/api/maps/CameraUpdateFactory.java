// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdateFactory): makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(map -> position);
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate(map -> {
			CameraPosition c = map.getCameraPosition();
			return new CameraPosition(target, zoom, c.tilt, c.bearing);
		});
	}

	/**
	 * Zoom is not clamped here or in newLatLngBounds, so it can leave the range AMap keeps between
	 * its minimum and maximum levels.
	 */
	public static CameraUpdate zoomOut() {
		return new CameraUpdate(map -> {
			CameraPosition c = map.getCameraPosition();
			return new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
		});
	}

	/** Centres the box and takes the largest zoom at which it fits in the view less the padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(map -> {
			CameraPosition c = map.getCameraPosition();
			double x1 = Projection.mercX(bounds.southwest.longitude), x2 = Projection.mercX(bounds.northeast.longitude);
			double y1 = Projection.mercY(bounds.northeast.latitude), y2 = Projection.mercY(bounds.southwest.latitude);
			LatLng center = new LatLng(Projection.lat((y1 + y2) / 2), Projection.lon((x1 + x2) / 2));
			double tile = Projection.TILE * map.view.getResources().getDisplayMetrics().density;
			double w = Math.max(1, map.view.mapWidth() - 2 * padding), h = Math.max(1, map.view.mapHeight() - 2 * padding);
			double scale = Math.min(w / Math.max(x2 - x1, 1e-12), h / Math.max(y2 - y1, 1e-12)) / tile;
			return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)), c.tilt, c.bearing);
		});
	}
}
