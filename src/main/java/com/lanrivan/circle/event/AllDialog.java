package com.lanrivan.circle.event;

/**
 * 推送要求弹出对话框，带推送的附加内容。
 */
public class AllDialog {
	private String pushExtra;

	public AllDialog(String pushExtra) {
		this.pushExtra = pushExtra;
	}
}
