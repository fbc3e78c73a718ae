/*
 * Long-running service that drives background reporting. onCreate starts AMap high-accuracy
 * location fixes every 15 s, delivered to LocationListener, and posts three self-repeating Handler
 * tasks. The first saves the current location to local storage every 300 s. The second uploads
 * battery, charging and network every 300 s. The third checks hourly for a process named
 * com.lanrivan.circle.protection and starts CircleServiceProtection if it is missing. The battery
 * and network receivers are registered on the first onStartCommand, and onDestroy undoes all of
 * this and sends a destroy broadcast.
 */
package com.lanrivan.circle.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.lanrivan.circle.App;
import com.lanrivan.circle.api2.UserAPI;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;

/**
 * 流程主要service
 * */
public class CircleService extends Service {

	private AMapLocationClientOption clientOption;
	private AMapLocationClient locationClient;
	private LocationListener locationListener;

	private BatteryChangedReceiver batteryChangedReceiver;
	private NetworkChangedReceiver networkChangedReceiver;
	private boolean receiversRegistered;

	/**
	 * 上传定位、电池、充电、网络状态的间隔
	 */
	private long uploadInterval = 15 * 1000;
	/**
	 * uploadInterval2 (1 hour) paces the protection-process check; uploadInterval3 (5 minutes)
	 * paces both the local save and the status upload.
	 */
	private long uploadInterval2 = 3600 * 1000;
	private long uploadInterval3 = 300 * 1000;
	private Handler uploadHandler2 = new Handler();
	private Runnable uploadRunnable2 = new Runnable() {
		@Override
		public void run() {

			// Saves only when logged in and a location exists; the task reschedules itself either
			// way and keeps running until onDestroy removes it.
			if (Data.getToken() != null && Data.getMyInfo() != null && Data.getMyLocation() != null) {
				String str = JsonUtil.toJson(Data.getMyLocation());
				DataOperationUtil.setMyLocationToLocal(str);
			}
			uploadHandler2.postDelayed(this, uploadInterval3);
		}
	};
	
	private Handler uploadHandler3 = new Handler();
	private Runnable uploadRunnable3 = new Runnable() {
		@Override
		public void run() {

			if (Data.getToken() != null && Data.getMyInfo() != null && Data.getMyOption() != null) {
				Integer charging = null ;
				Integer battery = null ;
				String network = null ;
				// Battery and charging are read only under shareLocation, and network only under
				// shareNetwork. The upload below needs all three non-null, so both options must be
				// on and the status must already hold all three values.
				if(Data.getMyOption().shareLocation()){
					charging = Data.getMyStatus().getCharging();
					battery = Data.getMyStatus().getBattery();
				}
				if(Data.getMyOption().shareNetwork()){
					network = Data.getMyStatus()
							.getNetwork();
				}
				if (charging != null && battery != null&&network !=null) {
					UserAPI.uploadUserStatus(battery, charging ,network);
				}
			}
			uploadHandler3.postDelayed(this, uploadInterval3);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化
		init();

		locationListener = new LocationListener();
		batteryChangedReceiver = new BatteryChangedReceiver();
		networkChangedReceiver = new NetworkChangedReceiver();

		// 初始化定位
		locationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位参数
		clientOption = new AMapLocationClientOption();

		// 设置定位模式为高精度模式
		clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		// 设置定位间隔,单位毫秒
		clientOption.setInterval(uploadInterval);
		// 设置定位参数
		locationClient.setLocationOption(clientOption);
		//  设置定位监听
		locationClient.setLocationListener(locationListener);
		//  启动定位
		locationClient.startLocation();

		// Each loop runs once right away and then reschedules itself.
		uploadHandler2.post(uploadRunnable2);
		uploadHandler3.post(uploadRunnable3);
		locationHandler.post(startCircleProtectionRun);
	}

	/**
	 * Set by init, which onCreate calls first; startCircleProtectionRun reads it, so init must run
	 * before that task is posted.
	 */
	private ActivityManager mActivityManager; // 进程管理

	/**
	 * Finds this process's name by matching its pid among the running processes; the name is only
	 * logged.
	 */
	private void init() {

		int pid = android.os.Process.myPid();
		Log.d("Process", "CircleService=====pid:" + pid);

		String processNameString = "";
		mActivityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				processNameString = appProcess.processName;
			}
		}
		Log.d("Process", processNameString);

	}

	private Handler locationHandler = new Handler();
	// 守护进程不在运行时将其启动
	private Runnable startCircleProtectionRun = new Runnable() {
		public void run() {

			String locationPorcess = "";
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {

				// Uses an exact process-name match. If no entry matches, the name stays empty and
				// the protection service is started.
				if ("com.lanrivan.circle.protection".equals(appProcess.processName)) {
					locationPorcess = appProcess.processName;
				}

			}

			if (StringUtil.isEmpty(locationPorcess)) {

				Intent serviceProtectionIntent  = new Intent(App.applicationContext, CircleServiceProtection.class);
				startService(serviceProtectionIntent);

				Log.d("Process", "start protection");

			}

			// Rescheduled whether or not a start was needed.
			locationHandler.postDelayed(this, uploadInterval2); // 重复执行

		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The receivers are registered on the first start only; a later start would add them again.
		if (receiversRegistered) {
			return super.onStartCommand(intent, START_STICKY, startId);
		}
		receiversRegistered = true;

		// 注册电池改变的BroadcastReceiver
		IntentFilter batteryChangedReceiverFilter = new IntentFilter();
		batteryChangedReceiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryChangedReceiver, batteryChangedReceiverFilter);

		// 注册网络连接状态改变的BroadcastReceiver
		IntentFilter networkReceiverFilter = new IntentFilter();
		networkReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkChangedReceiver, networkReceiverFilter);

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		// 退出前台状态
		stopForeground(true);
		unregisterReceiver(batteryChangedReceiver);
		unregisterReceiver(networkChangedReceiver);
		// Stops location fixes and removes the three repeating tasks; without removeCallbacks they
		// would keep rescheduling themselves after the service is gone.
		locationClient.onDestroy();
		uploadHandler2.removeCallbacks(uploadRunnable2);
		uploadHandler3.removeCallbacks(uploadRunnable3);
		locationHandler.removeCallbacks(startCircleProtectionRun);

		// 发送销毁广播
		Intent intent = new Intent("com.lanrivan.circle.locationdestroy");
		sendBroadcast(intent);

		super.onDestroy();
	}

}
