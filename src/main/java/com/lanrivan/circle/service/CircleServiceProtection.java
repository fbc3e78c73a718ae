/*
 * Runs a watchdog loop. onCreate calls init, which logs this process's name and posts a check that
 * runs at once and then every 10 s. Each check scans the running processes and calls startService
 * for CircleService when none matches. onDestroy removes the loop and sends a destroy broadcast.
 * CircleService runs the mirror check for this service every hour.
 */
package com.lanrivan.circle.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanrivan.circle.App;
import com.lanrivan.circle.util.StringUtil;

/**
 * Keeper service that restarts CircleService whenever no process named com.lanrivan.circle.location
 * is running.
 */
public class CircleServiceProtection extends Service {

	/**
	 * 检查定位进程的间隔
	 */
	private long uploadInterval2 = 10 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//初始化
		init();
	}

	private ActivityManager mActivityManager; // 进程管理


    /**
     * Assigns mActivityManager before posting startCircleServiceRun, which reads it on every run.
     */
    private void init()
    {

		int pid = android.os.Process.myPid();
		Log.d("Process", "CircleServiceProtection=====pid:"+pid);

		String processNameString = "";
		mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);


		for(ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				processNameString = appProcess.processName;
			}
		}
		Log.d("Process", processNameString);
		protectionHandler.post(startCircleServiceRun);

	}

    private Handler protectionHandler = new Handler();

	// 定位进程不在运行时将其启动
	private Runnable startCircleServiceRun = new Runnable() {
		public void run() {
			
			
			String locationPorcess = "";
			for(ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()){

				if ("com.lanrivan.circle.location".equals(appProcess.processName)) {
					locationPorcess = appProcess.processName;
				}

				
			}
			
			// Empty means no running process matched the location process name.
			if(StringUtil.isEmpty(locationPorcess)){
				
				Intent serviceIntent  = new Intent(App.applicationContext, CircleService.class);
				startService(serviceIntent );
				
				Log.d("Process", "start location");
				
			}



			// Rescheduled after every check, matched or not, until onDestroy removes it.
			protectionHandler.postDelayed(this,uploadInterval2); // 重复执行
			
		}
	};
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		//退出前台状态
		stopForeground(true);
		// Without this the 10 s loop would keep firing after the service is destroyed.
		protectionHandler.removeCallbacks(startCircleServiceRun);

		//发送销毁广播
		Intent intent = new Intent("com.lanrivan.circle.protectiondestroy");
		sendBroadcast(intent);

		super.onDestroy();
	}
}
