/*
 * Handles Umeng push messages: notification messages get the stored sound and vibrate preferences,
 * their custom JSON is parsed into a Notification, and its type code decides which cached circle
 * data is refreshed, which EventBus events are posted or whether the session is logged out. The
 * preferences are static fields shared by every instance, read once at class load and changed only
 * through the setters. Payloads that fail to parse or carry no type skip dispatch and get the
 * superclass's default handling.
 */
package com.lanrivan.circle.umeng;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.bean.Notification;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.AllDialog;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.LogUtil;

import de.greenrobot.event.EventBus;

public class MyUmengMessageHandler extends UmengMessageHandler {
	
	private static boolean playSound=DataOperationUtil.getNoticeIsSound();
    private static boolean playVibrate=DataOperationUtil.getNoticeIsVibrate();

    public static boolean isPlaySound() {
		return playSound;
	}

	public static void setPlaySound(boolean isPlaySound) {
		MyUmengMessageHandler.playSound = isPlaySound;
	}

	public static boolean isPlayVibrate() {
		return playVibrate;
	}

	public static void setPlayVibrate(boolean isPlayVibrate) {
		MyUmengMessageHandler.playVibrate = isPlayVibrate;
	}

	public static void cancelSystemNotification(Context context){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
	@Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
		// Custom messages are only logged, on the main thread via the context's main looper.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		Log.d("umeng", "message:"+msg.custom);
			};
		});
    }
	@Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
		// Set on the message before any path reaches the superclass, so each displayed
		// notification carries the current preferences.
		msg.play_sound=isPlaySound();
		msg.play_vibrate=isPlayVibrate();
		
		Log.d("umeng", "message:"+msg.custom);
		
        Notification notification;
		// If fromJson throws or returns null, the setters below throw and the message falls back
		// to default handling.
		try {
			 notification=JsonUtil.fromJson(
		    		msg.custom, Notification.class);
			 notification.setTitle(msg.title);
			 notification.setContent(msg.text);
		} catch (Exception e) {
			super.dealWithNotificationMessage(context, msg);
			return;
		}
		
		 Long circleId=notification.getCircle_id();
		 Integer type=notification.getType();
		 Integer refresh_type=notification.getRefresh_type();
		 if(type==null){
			 super.dealWithNotificationMessage(context, msg);
			 return;
		 }
		 Log.d("GZB", "message:"+msg.custom+",type:"+type);
		 // 1001-1999: circle notifications
		 if(type>1000 && type<2000){
			 if(circleId==null){
				 super.dealWithNotificationMessage(context, msg);
				 return;
			 }
			 NotificationAPI.loadUnreadCount();
			 if(type==1001){
				// Type 1001 for a circle absent from the local cache posts AllDialog with the push
				// extra; a null cache skips it.
				if(Data.getCircles()!=null && Data.getCircles().size()>=0){				
					if(Data.getCircle(circleId)==null){
						try {
							EventBus.getDefault().post(new AllDialog(notification.getPushExtra()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			 }
			 if(type==1004 || type==1005){
				    Data.delCircle(circleId);
					EventBus.getDefault().post(new CircleChanged(circleId,2));
				}
		 }else if(type==2001){
			 // logout pushed for the current session token
			 super.dealWithNotificationMessage(context, msg);
			 String token = notification.getExt2();
			 // The superclass was already called above, so returning here keeps the notification
			 // from being shown twice; logout happens only when ext2 equals the current token.
			 if(token!=null && token.equals(Data.getToken())){
				 IntentOperationUtil.logoutToActivity(context);
				 LogUtil.i("circle_dev", "退出了 从友盟");
			 }
			 return;
		 }else if(type==3001){
			 NewsAPI.loadUnreadNewsCount();
			 // refresh_type is checked for null first because comparing it with an int unboxes it;
			 // 2 refreshes members, 3 places, 5 lists, and any other value only reloads the unread
			 // news count.
			 if(refresh_type==null){
				 
			 }else if(refresh_type==2){
				 Data.refreshMembers(circleId);
				
			 }else if(refresh_type==3){
				 Data.refreshPlaces(circleId);
			 }else if(refresh_type==5){
				 Data.refreshLists(circleId);
			 }
			 
		 }else if(type==5002 
				 || type==5003 
				 || type==5004){
			 Data.refreshMembers(circleId);
		 }else if(type==5005){
			 Data.refreshCurrentCircle(circleId);
			 
		 }
		super.dealWithNotificationMessage(context, msg);
    }
}
