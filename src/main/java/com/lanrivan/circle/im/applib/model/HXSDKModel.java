package com.lanrivan.circle.im.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

/**
 * The chat notice settings: kept in SharedPreferences and applied to the chat options.
 */
public class HXSDKModel {

	private static final String KEY_MSG_SOUND = "setting_msg_sound";
	private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";

	private final SharedPreferences preferences;

	public HXSDKModel(Context context) {
		preferences = context.getSharedPreferences("hx_settings", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(KEY_MSG_SOUND, true);
	}

	public void setSettingMsgSound(boolean sound) {
		preferences.edit().putBoolean(KEY_MSG_SOUND, sound).commit();
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(sound);
		EMChatManager.getInstance().setChatOptions(options);
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(KEY_MSG_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		preferences.edit().putBoolean(KEY_MSG_VIBRATE, vibrate).commit();
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticedByVibrate(vibrate);
		EMChatManager.getInstance().setChatOptions(options);
	}
}
