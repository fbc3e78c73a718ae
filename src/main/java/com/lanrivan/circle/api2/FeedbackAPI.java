/*
 * Posts user feedback text and an email, plus a description of the device and app version, to the
 * feedback endpoint through APIUtil.
 */
package com.lanrivan.circle.api2;

import android.os.Build;

import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAPI {

	public static void uploadFeedback(String content,String mail, Callback<Void> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/feedback/";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("email", mail);
		// Builds one comma-separated string from Build fields and AndroidUtil, for example
		// "Product Model: <model>,SDK: <sdk>,Android Version: <release>,Android Version Name: <app
		// version>".
		StringBuilder device= new StringBuilder();
		device.append("Product Model: ")
				.append(Build.MODEL)
				.append(",SDK: ")
				.append(Build.VERSION.SDK)
				.append(",Android Version: ")
				.append(Build.VERSION.RELEASE)
				.append(",Android Version Name: ")
				.append(AndroidUtil.getVersionName());
		params.put("device", device.toString() );
		APIUtil.post(url, JsonUtil.toJson(params), callback);
	}

}
