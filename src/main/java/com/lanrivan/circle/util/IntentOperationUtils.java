/*
 * Inherits every IntentOperationUtil launcher and adds two. startMain always forces a new task,
 * while startSignIn uses the inherited start, which adds that flag only for non-Activity contexts.
 */
package com.lanrivan.circle.util;

import android.content.Context;
import android.content.Intent;

import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.SignInActivity;

/** 同 IntentOperationUtil（手表一侧的代码用这个名字），另加两个手表一侧的入口 */
public class IntentOperationUtils extends IntentOperationUtil {

	/** 从服务里打开主界面 */
	public static void startMain(Context context) {
		context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void startSignIn(Context context) {
		start(context, new Intent(context, SignInActivity.class));
	}
}
