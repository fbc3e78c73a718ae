/*
 * Display hook for the image-loading library. A loaded bitmap is set directly on an ImageView, and
 * a failed load shows the default avatar drawable. Any other view type falls back to
 * SimpleDisplayer's handling.
 */
package com.lanrivan.circle.component;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lanrivan.circle.R;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

public class AfinalBitmapDisplayer extends SimpleDisplayer {
	/**
	 * ImageView直接显示图片，其它View交由父类处理
	 */
	@Override
	public void loadCompletedisplay(View imageView, Bitmap bitmap,
			BitmapDisplayConfig config) {
		// 把图片显示出来
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageBitmap(bitmap);
		} else {
			super.loadCompletedisplay(imageView, bitmap, config);
		}
	}

	@Override
	public void loadFailDisplay(View imageView, Bitmap bitmap) {
		if (imageView instanceof ImageView) {
			((ImageView) imageView)
					.setImageResource(R.drawable.ic_default_avatar);
		} else {
			super.loadFailDisplay(imageView, bitmap);
		}
	}

	/**
	 * Scales from half to full size around the view's centre over 500 ms, playing once and not
	 * holding the final frame.
	 */
	class ScaleInAnimation extends ScaleAnimation {
		public ScaleInAnimation() {
			super(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			setDuration(500);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setRepeatCount(0);
			setFillAfter(false);
			setStartOffset(0);
		}
	}

}
