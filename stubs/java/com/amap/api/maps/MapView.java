// Stand-in for the AMap SDK (com.amap.api.maps.MapView): a view holding one in-memory AMap and drawing its overlays.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private static final String STATE_KEY = "amap.camera";

	private final AMap map = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera saved by onSaveInstanceState, then schedules onMapLoaded. */
	public void onCreate(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_KEY);
		if (c != null)
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4])));
		map.scheduleLoaded();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.setMyLocationEnabled(false);
		map.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = map.getCameraPosition();
		outState.putDoubleArray(STATE_KEY, new double[] { c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing });
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.scheduleLoaded();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		map.draw(canvas);
	}

	/** The width the map is drawn for: the view's, or the screen's before the first layout. */
	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}
}
