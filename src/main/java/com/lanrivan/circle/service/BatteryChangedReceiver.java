/*
 * Turns each battery broadcast into a whole percentage and a 0/1 charging flag, and stores both
 * with timestamps in the shared status from Data. upload then decides whether to report. Status is
 * uploaded only when the percentage crosses the 20 boundary or the charging flag changes. A drop
 * to 20 or below also posts a news item to each circle whose options share battery.
 */
package com.lanrivan.circle.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.api2.UserAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.datacontrol.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电池状态改变的广播接收器
 * */
public class BatteryChangedReceiver extends BroadcastReceiver {
	/**
	 * Both start at 0, so the first broadcast above 20 percent counts as a rise over the boundary
	 * and triggers an upload.
	 */
	private int lastChargingStatus = 0;
	private int lastBatteryStatus = 0;
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if(Data.getToken() == null || Data.getMyInfo() == null) {
			return ;
		}
		
		// 当前电池电量
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// 满电电量
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// 充电状态
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		
		// Integer percent: a level of 45 on a scale of 50 gives 45 * 100 / 50 = 90, and fractions
		// truncate.
		int battery = level * 100 / scale;
		
		//存入我的状态中
		Data.getMyStatus().setBattery(Integer.valueOf(battery));
		Data.getMyStatus().setBatteryTime(new Date());
		
		// Only BATTERY_STATUS_CHARGING maps to 1; full, discharging and unknown states all map to
		// 0.
		int charging = status == BatteryManager.BATTERY_STATUS_CHARGING? 1:0;
		
		Data.getMyStatus().setCharging(charging);
		Data.getMyStatus().setChargingTime(new Date());
		
		upload(battery,charging);
	}
	
	
	
	private void upload(int battery,int charging) {
		boolean toUpload = false;
		// 在从大于20的状态变为不高于20时，发送圈子消息
		if(lastBatteryStatus > 20 && battery <= 20) {
			// 发送圈子消息
			List<Long> circleIdList = new ArrayList<>();
			for(Circle circle : Data.getCircles()) {
				if(circle.getOption().shareBattery()) {
					circleIdList.add(circle.getId());
				}
			}
			NewsAPI.createNews(circleIdList, 8, null
					, "手机没电了"
					, null, null);
			toUpload = true;
		} else if(lastBatteryStatus <= 20 && battery > 20) {
			toUpload = true;
		}
		
		if(Data.getMyStatus().getCharging()  != lastChargingStatus) {
			toUpload = true;
		}
		
		if(toUpload) {
			UserAPI.uploadUserStatus(Data.getMyStatus().getBattery(), Data.getMyStatus().getCharging()
					, Data.getMyStatus().getNetwork());
		}
		
		// 设置状态
		
		lastChargingStatus = charging;
		// These are updated after all the comparisons, so the next broadcast is compared with this
		// one.
		lastBatteryStatus = battery;
	}
}
