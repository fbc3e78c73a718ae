package com.lanrivan.circle.event;

/**
 * 当前显示的图片已切换。
 */
public class PictureChange {
	private int index;

	public PictureChange(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
