/*
 * Reports the result of a Umeng update check: an available update opens the update dialog, while
 * no-update, no-wifi and timeout results show a tip only when the settings screen is on top. Other
 * status codes do nothing.
 */
package com.lanrivan.circle.umeng;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.lanrivan.circle.App;
import com.lanrivan.circle.util.ActivityTaskUtil;
import com.lanrivan.circle.util.TipUtil;

public class MyUmengUpdateListener implements UmengUpdateListener {

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		switch (updateStatus) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(App.applicationContext,
					updateInfo);
			break;
		case 1: // has no update
			if (isSettingActivity()) {
				TipUtil.show("已经是最新版本");
			}
			break;
		case 2: // none wifi
			if (isSettingActivity()) {
				TipUtil.show("没有wifi连接， 只在wifi下更新");
			}
			break;
		case 3: // time out
			if (isSettingActivity()) {
				TipUtil.show("检查更新超时");
			}
			break;
		}

	}

	/**
	 * Matches the top activity's name by substring; a null name counts as not being on the
	 * settings screen.
	 */
	private boolean isSettingActivity() {
		String activity = ActivityTaskUtil
				.getTopActivity(App.applicationContext);
		LogUtils.d(activity);
		return activity != null
				&& activity.contains("com.lanrivan.circle.SettingActivity");
	}

}
