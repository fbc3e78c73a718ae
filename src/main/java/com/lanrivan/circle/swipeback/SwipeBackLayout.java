/*
 * Gives an activity a swipe-right-to-close gesture. attachToActivity moves the window's content
 * into this layout. A ViewDragHelper set to track the left edge then drags that content
 * horizontally, and on release it either settles the content off the right side or brings it back
 * to 0. Once the drag goes idle with the content fully off-screen, the activity is finished;
 * scrollToFinishActivity starts the same slide from code.
 */
package com.lanrivan.circle.swipeback;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑返回：attachToActivity把界面的内容（DecorView的第一个子View）放进这个布局。
 * 开启手势时，从左边缘向右拖动内容，松手时拖过三分之一宽度（或快速右滑）就滑出并关闭界面，否则弹回。
 */
public class SwipeBackLayout extends FrameLayout {

	private final Activity mActivity;
	private final ViewDragHelper mDragHelper;
	private View mContentView;
	/**
	 * Checked by both touch methods and onEdgeDragStarted, so turning it off stops new drags from
	 * starting.
	 */
	private boolean mEnable = true;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		mActivity = activity;
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		// The content must leave the decor before addView, because a view with a parent cannot be
		// added to another one.
		decor.removeView(content);
		addView(content);
		mContentView = content;
		decor.addView(this);
	}

	/** 把内容滑出屏幕右侧，然后关闭界面 */
	public void scrollToFinishActivity() {
		// smoothSlideViewTo returns false when no movement is needed, in which case the activity
		// finishes at once. Otherwise computeScroll drives the slide, and onViewDragStateChanged
		// finishes the activity once the slide goes idle.
		if (mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			finishActivity();
		}
	}

	private void finishActivity() {
		// The isFinishing guard keeps finish() from running twice when both paths reach it. The
		// zero transition stops a window animation from playing after the content has already slid
		// away.
		if (!mActivity.isFinishing()) {
			mActivity.finish();
			mActivity.overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps this layout receiving the rest of the gesture after the drag helper
		// takes it.
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame advances the settle animation and asks for another frame until it ends.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// 只接受从左边缘开始的拖动，由onEdgeDragStarted捕获
			return false;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			// The content is captured only here, in reply to a left-edge drag, which is why
			// tryCaptureView always refuses.
			if (mEnable && mContentView != null) {
				mDragHelper.captureChildView(mContentView, pointerId);
			}
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// The content is kept between 0 and the layout width, so it can only move right and
			// never past fully off-screen.
			return Math.max(0, Math.min(left, getWidth()));
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// With a width of 1080, the threshold is 360: released at left 400 it slides out, at
			// 300 it returns, unless a fast rightward fling (more than ten times the minimum
			// velocity) pushes it out anyway.
			boolean finish = releasedChild.getLeft() > getWidth() / 3 || xvel > mDragHelper.getMinVelocity() * 10;
			mDragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
			ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
		}

		@Override
		public void onViewDragStateChanged(int state) {
			// getWidth() > 0 keeps a layout that has not been measured yet from finishing while
			// its content sits at left 0.
			if (state == ViewDragHelper.STATE_IDLE && mContentView != null && getWidth() > 0
					&& mContentView.getLeft() >= getWidth()) {
				finishActivity();
			}
		}
	}
}
