// Stand-in for Umeng push (com.umeng.message): shows a pushed notification message in the status bar.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	private static final String CHANNEL = "umeng_push";
	private static int nextId = 1;

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
		int icon = context.getApplicationInfo().icon;
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setDefaults((msg.play_sound ? Notification.DEFAULT_SOUND : 0) | (msg.play_vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setAutoCancel(true)
				.build();
		synchronized (UmengMessageHandler.class) {
			nm.notify(nextId++, notification);
		}
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
