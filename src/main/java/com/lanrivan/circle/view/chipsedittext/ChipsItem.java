/*
 * Holds a title and an int image id, set once and read through getters.
 */
package com.lanrivan.circle.view.chipsedittext;

/**
 * 签到标签：标题和图标资源id。
 */
public class ChipsItem {

	private String title;
	private int imageid;

	public ChipsItem(String title, int imageid) {
		this.title = title;
		this.imageid = imageid;
	}

	public String getTitle() {
		return title;
	}

	public int getImageid() {
		return imageid;
	}
}
