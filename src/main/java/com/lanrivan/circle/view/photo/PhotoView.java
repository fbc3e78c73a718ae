/*
 * Shows an image through a matrix. fitCenter resets the scale to 1 and fits the drawable centered.
 * It runs on every new drawable and size change. Pinches and double taps go through zoom, which
 * clamps the total scale to 1..4 around the focus point. Drags translate only while zoomed in.
 * Every change ends in applyMatrix, which centers the image where it is smaller than the view and
 * leaves no gap where it is larger.
 */
package com.lanrivan.circle.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例居中放满，双指缩放（1～4倍），双击在2倍和原始大小间切换，放大后可拖动。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix matrix;
	private final RectF rect = new RectF();
	/**
	 * The total zoom relative to the fitted size. 1 means fitted.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					fitCenter();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		fitCenter();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While a pinch is in progress, events skip the gesture detector, so two fingers do not
		// also pan or double-tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 按比例缩放到控件内并居中 */
	private void fitCenter() {
		// 父类构造时就会设置图片，那时matrix还没建好
		if (matrix == null) {
			return;
		}
		Drawable d = getDrawable();
		scale = 1f;
		matrix.reset();
		// Without a drawable, an intrinsic width or a laid-out width, the matrix stays identity.
		if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
		// The factor is recomputed from the clamped target. At scale 3, a factor of 2 aims at 6,
		// is clamped to 4, and applies 4/3.
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** 图片比控件小的方向上居中，比控件大的方向上不留空白 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
			matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, int size) {
		// A side that fits is centered. Start 100, end 300 and size 500 move by 150 - 100 = 50,
		// giving 150..350.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		// A larger side only pulls back an edge that has left a gap. Start -600, end 400 and size
		// 500 move by 100, giving -500..500.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
