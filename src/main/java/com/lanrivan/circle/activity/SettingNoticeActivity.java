/*
 * Lets the user toggle vibration and sound for message notices, loading both switches from stored
 * preferences and keeping the choices only in two fields while the screen is open. Nothing is
 * applied while toggling. finish() writes both values back to storage and then pushes them into
 * the push-message handler, the chat options and the chat helper's settings model. Any exit that
 * goes through finish(), including the default back key, commits the current switch states.
 */
package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.ViewUtils;
import com.lanrivan.circle.R;
import com.lanrivan.circle.im.applib.controller.HXSDKHelper;
import com.lanrivan.circle.umeng.MyUmengMessageHandler;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.view.SwitchButton;

public class SettingNoticeActivity extends BaseActivity {
	
	private SwitchButton sbShake;
	
	private SwitchButton sbSound;
	
	/**
	 * These defaults of true are replaced in init() from storage before the switches are shown.
	 */
	private boolean shakeState = true;
	private boolean soundState = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice);
		ViewUtils.inject(this);
		
		this.sbShake = (SwitchButton)findViewById(R.id.sb_shake);
		this.sbSound = (SwitchButton)findViewById(R.id.sb_sound);
		
		init();
	}
	
	private void init() {
		shakeState = DataOperationUtil.getNoticeIsVibrate();
		soundState = DataOperationUtil.getNoticeIsSound();
		
		// The switches are set before the listeners are attached, so these initial setChecked
		// calls do not pass through the listeners below.
		sbShake.setChecked(shakeState);
		sbSound.setChecked(soundState);
		
		sbShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				shakeState = isChecked;
			}
		});
		
		sbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				soundState = isChecked;
			}
		});
	}
	
	/**
	 * Applies one sound flag in three places: the push handler's static flag, the chat options
	 * (read, changed and written back through setChatOptions) and the helper's settings model.
	 */
	private void setNoticeSound(boolean isSound) {
		MyUmengMessageHandler.setPlaySound(isSound);
		EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
		chatOptions.setNoticeBySound(isSound);
		EMChatManager.getInstance().setChatOptions(chatOptions);
		HXSDKHelper.getInstance().getModel().setSettingMsgSound(isSound);
	}
	
	/**
	 * The same three-step update as setNoticeSound, applied to the vibration flag.
	 */
	private void setNoticeVibrate(boolean isVibrate) {
		MyUmengMessageHandler.setPlayVibrate(isVibrate);
		EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
		chatOptions.setNoticedByVibrate(isVibrate);
		EMChatManager.getInstance().setChatOptions(chatOptions);
		HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isVibrate);
	}
	
	@Override
	public void finish() {
		// Storage is written first, then the live settings, and both happen before super.finish().
		DataOperationUtil.setNoticeIsSound(soundState);
		DataOperationUtil.setNoticeIsVibrate(shakeState);
		setNoticeSound(soundState);
		setNoticeVibrate(shakeState);
		super.finish();
	}

}
