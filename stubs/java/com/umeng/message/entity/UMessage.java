// Stand-in for Umeng push (com.umeng.message.entity): a pushed message.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

	public String custom;
	public String title;
	public String text;
	public boolean play_sound;
	public boolean play_vibrate;

	public UMessage(JSONObject json) {
		custom = json.optString("custom", null);
		title = json.optString("title", null);
		text = json.optString("text", null);
		play_sound = json.optBoolean("play_sound", true);
		play_vibrate = json.optBoolean("play_vibrate", true);
	}
}
