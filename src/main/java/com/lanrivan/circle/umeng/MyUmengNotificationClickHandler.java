/*
 * Handles taps on Umeng notifications by parsing the custom JSON into a Notification and, for
 * checklist types 9001 to 9003, parsing the nested CheckList held in ext4. A custom action only
 * derives and logs a status label before toasting the raw payload, while a launch refreshes that
 * circle's lists, moves the map to the checklist's coordinates and switches to its circle before
 * the default app launch.
 */
package com.lanrivan.circle.umeng;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.Notification;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleToSwitch;
import com.lanrivan.circle.event.MapMove;
import com.lanrivan.circle.util.JsonUtil;

import de.greenrobot.event.EventBus;

public class MyUmengNotificationClickHandler extends UmengNotificationClickHandler {
	@Override
	public void dealWithCustomAction(Context context, UMessage uMessage) {
		Notification notification=JsonUtil.fromJson(
	    		uMessage.custom, Notification.class);
		Integer type = notification==null?null:notification.getType();
		// 9001-9003: checklist notifications
		if(type!=null&&type>=9001&&
				type<=9003){
			// Errors from the nested parse are swallowed so the toast below still appears.
			try {
				String json=notification.getExt4();
				CheckList checkList = JsonUtil.fromJson(json, CheckList.class);
				// Status 0 gives restore_added, 1 gives completed, and any other value keeps
				// clear_map_checklist.
				String status="clear_map_checklist";
				if(checkList.getStatus().intValue()==0){
					status="restore_added";
				}else if(checkList.getStatus().intValue()==1){
					status="completed";
				}
				
				 Log.d("GZB","dealWithCustomAction status:"+status);
			} catch (Exception e) {
				
			}
		}
		
		Toast.makeText(context, uMessage.custom, Toast.LENGTH_LONG).show();
		Log.d("GZB","dealWithCustomAction");
	}
	
	@Override
	public void launchApp(Context context, UMessage uMessage) {
		Notification notification=JsonUtil.fromJson(
	    		uMessage.custom, Notification.class);
		Integer type = notification==null?null:notification.getType();
		// 9001-9003: checklist notifications
		if(type!=null&&type>=9001&&
				type<=9003){
			try {
				String json=notification.getExt4();
				CheckList checkList = JsonUtil.fromJson(json, CheckList.class);
				if(checkList.getStatus().intValue()==0 || checkList.getStatus().intValue()==1){
				}
				// Events go out after the refresh is requested; a failure anywhere here skips the
				// remaining steps, but super.launchApp still runs.
				Data.refreshLists(checkList.getCircleId());
				EventBus.getDefault().post(new MapMove(checkList.getLatitude(), checkList.getLongitude()));
				EventBus.getDefault().post(new CircleToSwitch(checkList.getCircleId()));
			} catch (Exception e) {
				
			}
		}
		super.launchApp(context, uMessage);
	}


}
