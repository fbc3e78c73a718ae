// Stand-in for the AMap SDK (com.amap.api.maps.model.BitmapDescriptor): an overlay image.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** May be null when the source could not be drawn. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
