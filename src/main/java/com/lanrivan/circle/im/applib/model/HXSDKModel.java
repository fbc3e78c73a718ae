package com.lanrivan.circle.im.applib.model;

import com.lanrivan.circle.util.DataOperationUtil;

/**
 * The chat notice settings: the app's notice settings kept by DataOperationUtil.
 */
public class HXSDKModel {

	public boolean getSettingMsgSound() {
		return DataOperationUtil.getNoticeIsSound();
	}

	public void setSettingMsgSound(boolean sound) {
		DataOperationUtil.setNoticeIsSound(sound);
	}

	public boolean getSettingMsgVibrate() {
		return DataOperationUtil.getNoticeIsVibrate();
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		DataOperationUtil.setNoticeIsVibrate(vibrate);
	}
}
