// Stand-in for the AMap SDK (com.amap.api.maps.Projection): Web-Mercator between points and screen pixels.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Follows the map's current camera and view size: the world is TILE * density * 2^zoom pixels wide, and the
 * camera target sits at the view centre (or at the point given to AMap.setPointToCenter). Tilt and bearing are
 * not drawn.
 */
public class Projection {
	static final double TILE = 256;
	private static final double MAX_LAT = 85.05112878;

	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	/** Longitude as a fraction of the world's width, 0 at -180. */
	static double mercX(double lon) {
		return (lon + 180) / 360;
	}

	/** Latitude as a fraction of the world's height, 0 at the top. */
	static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double lon(double x) {
		return x * 360 - 180;
	}

	static double lat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	/** World size in pixels at the camera's zoom. */
	double worldSize() {
		return TILE * map.view.getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
	}

	public Point toScreenLocation(LatLng p) {
		CameraPosition c = map.getCameraPosition();
		double size = worldSize();
		double x = map.centerX() + (mercX(p.longitude) - mercX(c.target.longitude)) * size;
		double y = map.centerY() + (mercY(p.latitude) - mercY(c.target.latitude)) * size;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point p) {
		CameraPosition c = map.getCameraPosition();
		double size = worldSize();
		double x = mercX(c.target.longitude) + (p.x - map.centerX()) / size;
		double y = mercY(c.target.latitude) + (p.y - map.centerY()) / size;
		return new LatLng(lat(y), lon(x));
	}

	/** Metres per pixel at the camera target. */
	float scalePerPixel() {
		return (float) (Math.cos(Math.toRadians(map.getCameraPosition().target.latitude)) * 2 * Math.PI * AMapUtils.EARTH_RADIUS / worldSize());
	}
}
