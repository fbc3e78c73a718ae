package com.lanrivan.circle.im.applib.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lanrivan.circle.im.applib.model.HXSDKModel;

/**
 * Starts the chat SDK and holds its settings model. The one instance is the last one constructed.
 */
public class HXSDKHelper {

	private static HXSDKHelper me;

	private final HXSDKModel model = new HXSDKModel();

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * Starts the chat SDK with the stored notice settings.
	 */
	public synchronized void onInit(Context context) {
		EMChatManager.getInstance().init(context);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(model.getSettingMsgSound());
		options.setNoticedByVibrate(model.getSettingMsgVibrate());
		EMChatManager.getInstance().setChatOptions(options);
	}

	public HXSDKModel getModel() {
		return model;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
