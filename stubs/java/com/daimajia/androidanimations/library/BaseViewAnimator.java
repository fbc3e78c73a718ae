// Stand-in for AndroidViewAnimations (com.daimajia.androidanimations.library): plays one technique on a view with framework ObjectAnimators.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays each technique as one ObjectAnimator lasting 1000 ms. The library resets alpha, scale and
 * translation before every play, but this stub does not, so any property a technique leaves out
 * keeps its current value.
 */
public class BaseViewAnimator {

	private static final long DURATION = 1000;
	private final Techniques technique;

	BaseViewAnimator(Techniques technique) {
		this.technique = technique;
	}

	public void animate(View target) {
		float shift = target.getHeight() / 4f;
		float[] alpha = null, scale = null, y = null;
		switch (technique) {
		case FadeIn:
			alpha = new float[] { 0, 1 };
			break;
		case FadeInDown:
			alpha = new float[] { 0, 1 };
			y = new float[] { -shift, 0 };
			break;
		case FadeOut:
			alpha = new float[] { 1, 0 };
			break;
		case FadeOutUp:
			alpha = new float[] { 1, 0 };
			y = new float[] { 0, -shift };
			break;
		case Pulse:
			scale = new float[] { 1, 1.1f, 1 };
			break;
		case ZoomIn:
			alpha = new float[] { 0, 1 };
			scale = new float[] { 0.45f, 1 };
			break;
		case ZoomOut:
			alpha = new float[] { 1, 0, 0 };
			scale = new float[] { 1, 0.3f, 0 };
			break;
		}
		List<PropertyValuesHolder> values = new ArrayList<PropertyValuesHolder>();
		if (alpha != null) {
			values.add(PropertyValuesHolder.ofFloat(View.ALPHA, alpha));
		}
		if (scale != null) {
			values.add(PropertyValuesHolder.ofFloat(View.SCALE_X, scale));
			values.add(PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
		}
		if (y != null) {
			values.add(PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y));
		}
		ObjectAnimator.ofPropertyValuesHolder(target, values.toArray(new PropertyValuesHolder[0])).setDuration(DURATION).start();
	}
}
