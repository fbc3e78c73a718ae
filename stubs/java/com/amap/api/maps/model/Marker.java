// Stand-in for the AMap SDK (com.amap.api.maps.model.Marker): a marker held in memory by its AMap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

import java.util.ArrayList;

/**
 * Keeps a marker's state in memory and has its AMap redraw after each change. Unlike the AMap SDK,
 * which cycles through an animated marker's frames, draw paints only the first frame. The info
 * window is a bitmap taken from the adapter's view when showInfoWindow runs, and destroy does
 * nothing beyond remove.
 */
public class Marker {
	private final AMap map;
	private LatLng position;
	private ArrayList<BitmapDescriptor> icons;
	private final float anchorU, anchorV;
	private final String title, snippet;
	private boolean visible;
	private Object object;
	private BitmapDescriptor infoWindow;

	public Marker(AMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		icons = o.icons;
		anchorU = o.anchorU;
		anchorV = o.anchorV;
		title = o.title;
		snippet = o.snippet;
		visible = o.visible;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.refresh();
	}

	public void setIcon(BitmapDescriptor icon) {
		icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon);
		map.refresh();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		map.refresh();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setToTop() {
		map.bringToTop(this);
	}

	/** Asks the map's InfoWindowAdapter for the window's view and shows it above the marker. */
	public void showInfoWindow() {
		View v = map.infoWindowFor(this);
		infoWindow = v == null ? null : BitmapDescriptorFactory.fromView(v);
		map.refresh();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		map.refresh();
	}

	public boolean isInfoWindowShown() {
		return infoWindow != null;
	}

	public void remove() {
		infoWindow = null;
		map.removeOverlay(this);
	}

	public void destroy() {
		remove();
	}

	/** Draws the first icon frame at the anchor (a red dot when there is none), and the info window above it. */
	public void draw(Canvas canvas, Projection projection) {
		if (!visible || position == null) return;
		Point p = projection.toScreenLocation(position);
		Bitmap bm = icons.isEmpty() || icons.get(0) == null ? null : icons.get(0).getBitmap();
		int top = p.y;
		if (bm != null) {
			top = (int) (p.y - anchorV * bm.getHeight());
			canvas.drawBitmap(bm, p.x - anchorU * bm.getWidth(), top, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
		Bitmap info = infoWindow == null ? null : infoWindow.getBitmap();
		if (info != null) canvas.drawBitmap(info, p.x - info.getWidth() / 2f, top - info.getHeight(), null);
	}
}
