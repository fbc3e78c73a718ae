// Stand-in for afinal (net.tsz.afinal): shows a loaded bitmap on an ImageView, or as the background of any other View.
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class SimpleDisplayer {

	public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		show(imageView, bitmap);
	}

	public void loadFailDisplay(View imageView, Bitmap bitmap) {
		show(imageView, bitmap);
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
