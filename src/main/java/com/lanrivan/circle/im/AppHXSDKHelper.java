package com.lanrivan.circle.im;

import com.lanrivan.circle.im.applib.controller.HXSDKHelper;

/**
 * The app's chat SDK helper, made once by App.
 */
public class AppHXSDKHelper extends HXSDKHelper {

	public static AppHXSDKHelper getInstance() {
		return (AppHXSDKHelper) HXSDKHelper.getInstance();
	}
}
