// Stand-in for the AMap SDK (com.amap.api.maps.model.Circle): a circle held in memory by its AMap.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

public class Circle {
	private final AMap map;
	private final CircleOptions o;

	public Circle(AMap map, CircleOptions o) {
		this.map = map;
		this.o = o;
	}

	public void setCenter(LatLng center) {
		o.center = center;
		map.refresh();
	}

	public void setRadius(double radius) {
		o.radius = radius;
		map.refresh();
	}

	public void remove() {
		map.removeOverlay(this);
	}

	/** Fills and strokes the circle; its pixel radius comes from a point the radius north of the centre. */
	public void draw(Canvas canvas, Projection projection) {
		if (o.center == null) return;
		Point c = projection.toScreenLocation(o.center);
		Point n = projection.toScreenLocation(new LatLng(o.center.latitude + o.radius / 111194.9, o.center.longitude));
		float r = c.y - n.y;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(o.fillColor);
		canvas.drawCircle(c.x, c.y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(o.strokeWidth);
		paint.setColor(o.strokeColor);
		canvas.drawCircle(c.x, c.y, r, paint);
	}
}
