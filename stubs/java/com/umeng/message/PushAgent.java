// Stand-in for Umeng push (com.umeng.message): registers the device and hands pushed messages and taps to the app's handlers.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void enable() {
		getRegistrationId();
	}

	/** The device token, made once at random on first registration and kept in the app's preferences. */
	public synchronized String getRegistrationId() {
		SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		String token = prefs.getString("device_token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("device_token", token).commit();
		}
		return token;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/**
	 * Test hook standing for the push server: a message as JSON (custom, title, text, play_sound, play_vibrate), shown as a
	 * notification, or given to dealWithCustomMessage when "display_type" is "custom".
	 */
	public void deliverMessage(String json) {
		JSONObject object = parse(json);
		if ("custom".equals(object.optString("display_type"))) {
			messageHandler.dealWithCustomMessage(context, new UMessage(object));
		} else {
			messageHandler.dealWithNotificationMessage(context, new UMessage(object));
		}
	}

	/** Test hook standing for a tap on a pushed notification: "after_open" "go_custom" gives a custom action, else the app is launched. */
	public void deliverClick(String json) {
		JSONObject object = parse(json);
		if ("go_custom".equals(object.optString("after_open"))) {
			clickHandler.dealWithCustomAction(context, new UMessage(object));
		} else {
			clickHandler.launchApp(context, new UMessage(object));
		}
	}

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
