package com.lanrivan.circle.swipeback;

/**
 * Contract for activities that can be closed by swiping back through a SwipeBackLayout.
 */
public interface SwipeBackActivityBase {
	/**
	 * Returns navigator for swipe back
	 */
	public SwipeBackLayout getSwipeBackLayout();

	/**
	 * Scrolls the contents to finish activity
	 */
	public void scrollToFinishActivity();
	
	/**
	 * set swipe enable setting
	 */
	public void setSwipeBackEnable(boolean enable);
}
