// Stand-in for the AMap SDK (com.amap.api.maps.model.Polyline): a line held in memory by its AMap.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

public class Polyline {
	private final AMap map;
	private final PolylineOptions o;

	public Polyline(AMap map, PolylineOptions o) {
		this.map = map;
		this.o = o;
	}

	public void remove() {
		map.removeOverlay(this);
	}

	/** Straight segments between the projected points, dashed when the line is dotted. */
	public void draw(Canvas canvas, Projection projection) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(o.width);
		paint.setColor(o.color);
		if (o.dotted) paint.setPathEffect(new DashPathEffect(new float[] { o.width * 2, o.width * 2 }, 0));
		for (int i = 1; i < o.points.size(); i++) {
			Point a = projection.toScreenLocation(o.points.get(i - 1));
			Point b = projection.toScreenLocation(o.points.get(i));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
