// Stand-in for Easemob IM SDK 2.x (com.easemob.chat): the chat options kept by EMChatManager.
package com.easemob.chat;

public class EMChatOptions {

	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;

	public void setNoticeBySound(boolean noticeBySound) {
		this.noticeBySound = noticeBySound;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}
}
