// Stand-in for Easemob IM SDK 2.x (com.easemob.chat): the chat options kept by EMChatManager; this SDK sounds no notice, so the switches change nothing.
package com.easemob.chat;

public class EMChatOptions {

	public void setNoticeBySound(boolean noticeBySound) {
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
	}
}
