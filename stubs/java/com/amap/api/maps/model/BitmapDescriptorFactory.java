// Stand-in for the AMap SDK (com.amap.api.maps.model.BitmapDescriptorFactory): images from resources and views.
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BitmapDescriptorFactory {

	/** Draws the drawable resource (bitmap or XML) at its own size; an unknown id gives a descriptor without bitmap. */
	public static BitmapDescriptor fromResource(int resId) {
		Drawable d;
		try {
			d = ActivityThread.currentApplication().getDrawable(resId);
		} catch (RuntimeException e) {
			return new BitmapDescriptor(null);
		}
		if (d == null) return new BitmapDescriptor(null);
		Bitmap bm = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		d.draw(new Canvas(bm));
		return new BitmapDescriptor(bm);
	}

	/** Measures and lays out the view at its wanted size, then draws it into a bitmap. */
	public static BitmapDescriptor fromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bm));
		return new BitmapDescriptor(bm);
	}
}
