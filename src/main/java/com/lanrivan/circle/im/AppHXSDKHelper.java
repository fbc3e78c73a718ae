package com.lanrivan.circle.im;

import android.content.Context;

import com.lanrivan.circle.im.applib.controller.HXSDKHelper;
import com.lanrivan.circle.im.applib.model.HXSDKModel;

/**
 * The app's chat SDK helper, made once by App.
 */
public class AppHXSDKHelper extends HXSDKHelper {

	public static AppHXSDKHelper getInstance() {
		return (AppHXSDKHelper) HXSDKHelper.getInstance();
	}

	@Override
	protected HXSDKModel createModel(Context context) {
		return new HXSDKModel(context);
	}
}
