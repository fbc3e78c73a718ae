/*
 * Sets up process-wide state when the app starts and holds state that screens share.
 * attachBaseContext installs MultiDex first; onCreate then publishes the singleton and context,
 * configures the shared HTTP and bitmap loaders, starts two background services, initialises the
 * chat helper, registers a receiver for new-message broadcasts, and turns on push, update checks
 * and analytics config. Screens call addActivity to push themselves onto a static activity stack.
 * The finishActivity variants, finishAllActivity and exit pop from that stack. Static getters and
 * setters carry flags and room or address strings between screens. getApp, applicationContext and
 * isRunningForeground all depend on onCreate having run.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.component.AFinalImageDownloader;
import com.lanrivan.circle.component.AfinalBitmapDisplayer;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.im.AppHXSDKHelper;
import com.lanrivan.circle.im.receiver.NewMessageBroadcastReceiver;
import com.lanrivan.circle.service.CircleService;
import com.lanrivan.circle.service.CircleServiceProtection;
import com.lanrivan.circle.umeng.MyUmengMessageHandler;
import com.lanrivan.circle.umeng.MyUmengNotificationClickHandler;
import com.lanrivan.circle.umeng.MyUmengUpdateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

public class App extends Application {

	/**
	 * Built when the class loads, so it exists before onCreate; its cache, retry, thread and
	 * timeout settings are applied only in onCreate.
	 */
	public static HttpUtils httpUtils = new HttpUtils();
	
	public static BitmapUtils bitmapUtils = null;
	
	public static String PACKAGE_NAME;
	
	public static FinalHttp mFinalhttp = new FinalHttp();
	
	public static FinalBitmap mFBitmap;

	public static Context applicationContext;

	public static Dialog mDialog;
	
	public static App singleton;
	
	/**
	 * A static stack shared by every screen: addActivity pushes onto the top, lastActivity and
	 * finishActivity() read the top, and finishAllActivity empties it.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static boolean isFristComeIn = true;
	
	private static boolean isUploadLoaction = false;
	
	private static String groupRoom;
	
	private static String privateRoom;
	
	private static String addressForShare;
	
	public static AppHXSDKHelper hxSDKHelper = new AppHXSDKHelper();
	
	public static App getApp(){
		return singleton;
	}
	
	public Context runningContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// getApp returns this field, so it returns null until the application object reaches
		// onCreate.
		singleton = this;
		
		applicationContext = this;

		PACKAGE_NAME=getPackageName();
		
		// Turns off response caching for GET requests in the shared static cache, and the zero
		// expiry on the next line keeps other cached entries from being reused either.
		HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
		
		
		httpUtils.configDefaultHttpCacheExpiry(0);
		// At most 3 retries, 10 request threads, and a 20000 ms (20 s) socket read timeout.
		httpUtils.configRequestRetryCount(3);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configSoTimeout(20000);
		
		// Images are kept in both disk and memory caches and fetched through ImageDownloader; any
		// image that fails to load shows the default avatar.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDefaultConnectTimeout(20000);
		ImageDownloader downloader = new ImageDownloader(this);
		bitmapUtils.configDownloader(downloader);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_default_avatar);
		
		mFBitmap = FinalBitmap.create(this);// 初始化FinalBitmap模块
		//设置图片显示器
		mFBitmap.configDisplayer(new AfinalBitmapDisplayer());
        //设置图片下载器
		mFBitmap.configDownlader(new AFinalImageDownloader());
		
		// If the SSL socket factory can't be installed, the error is logged and startup continues
		// with the client's existing socket setup.
		try {
			httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		} catch (Exception e) {
			LogUtils.e("初始化httpUtils的SSLSocketFactory失败", e);
		}
		// Both services are started on every process start; a start request to a service that is
		// already running only delivers another start command to it.
		Intent intent = new Intent(App.this, CircleService.class);
		startService(intent);
		Intent intent1 = new Intent(App.this, CircleServiceProtection.class);
		startService(intent1);
		
		hxSDKHelper.onInit(applicationContext);
		// The action string comes from the chat manager; RECEIVER_NOT_EXPORTED stops other apps
		// from delivering broadcasts to this receiver.
		registerReceiver(new NewMessageBroadcastReceiver(),
				new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()), RECEIVER_NOT_EXPORTED);

		// Custom handlers are attached before enable() so incoming push messages and notification
		// taps go to them.
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.setMessageHandler(new MyUmengMessageHandler());
		pushAgent.setNotificationClickHandler(new MyUmengNotificationClickHandler());
		pushAgent.enable();
		UmengUpdateAgent.setUpdateListener(new MyUmengUpdateListener());
		UmengUpdateAgent.update(this);
		
		MobclickAgent.updateOnlineConfig(this);
		 MobclickAgent.setDebugMode(true);

	}

	
	
	
	/**
	 * 获取当前进程名
	 * @param pID 进程id
	 * @return 进程名
	 */
	private String getAppName(int pID) {
	    // Walks the running processes and returns the name of the one whose pid matches, or null
	    // if none does; a process whose application info lookup throws is skipped, and the label
	    // looked up is not kept.
	    String processName = null;
	    ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    List l = am.getRunningAppProcesses();
	    Iterator i = l.iterator();
	    PackageManager pm = this.getPackageManager();
	    while (i.hasNext()) {
	          ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
	          try {
	                if (info.pid == pID){
	                	pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
	                  	processName = info.processName;
	                  	return processName;
	                }
	          } catch (Exception e) {
	        	  
	          }
	    }
	    return processName;
	}
	

	
	/**
	 * Finishes every tracked screen, clears cached data, then ends the process; System.exit does
	 * not return.
	 */
	public void exit() {
		finishAllActivity();
		Data.clear();
		System.exit(0);
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Returns null instead of throwing when the stack is empty.
	 */
	public Activity lastActivity() {
		Activity activity = null;
		try { // 加个异常处理
			activity = activityStack.lastElement();
		} catch (Exception e) {

		}
		return activity;
	}

	public Context lastContext() {
		return runningContext;
	}

	/**
	 * Unlike lastActivity, this throws NoSuchElementException when the stack is empty, so callers
	 * need at least one tracked screen.
	 */
	public void finishActivity() {
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	/**
	 * A null activity is ignored; otherwise it is removed from the stack and then finished.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Matches the exact class only, so subclasses are left alone, and every instance of that class
	 * is finished.
	 */
	public void finishActivity(Class<?> cls) {
		// 遍历副本，避免在遍历时修改栈
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
				System.out.println("finish activity =" + activity);
			}
		}
	}

	/**
	 * Finishes each entry by index without removing it, then clears the stack once, so indices
	 * never shift during the loop.
	 */
	public void finishAllActivity() {
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}
	
	public static boolean isFristComeIn() {
		return isFristComeIn;
	}

	public static void setFristComeIn(boolean isFristComeIn) {
		App.isFristComeIn = isFristComeIn;
	}
	
	
	public static String getAddressForShare() {
		return addressForShare;
	}

	public static void setAddressForShare(String addressForShare) {
		App.addressForShare = addressForShare;
	}

	public static String getPrivateRoom() {
		return privateRoom;
	}

	public static void setPrivateRoom(String privateRoom) {
		App.privateRoom = privateRoom;
	}

	public static String getGroupRoom() {
		return groupRoom;
	}

	public static void setGroupRoom(String groupRoom) {
		App.groupRoom = groupRoom;
	}
	
	
	/**
	 * lastContext returns whatever was last stored here; it stays null until some caller sets it.
	 */
	public void setRunningContext(Context currentContext) {
		this.runningContext = currentContext;
	}


	
	/**
	 * 判断运行在前台还是后台
	 * @return true 是在前台 false表示 不在前台
	 */
	public static boolean isRunningForeground(){
		// Finds the process named after the package and reports true only when its importance is
		// IMPORTANCE_FOREGROUND. It stops at the first match and returns false if no process
		// matches. It uses applicationContext, so onCreate must have run.
		boolean isForeground = false;
		ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			if(appProcess.processName.equals(applicationContext.getPackageName())){
				if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					LogUtils.d("APP处于前台"+appProcess.processName);
					isForeground = true;
				}else{
					LogUtils.d("APP处于后台"+appProcess.processName);
				}
				break;
			}
		}
		return isForeground;
	}



	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate so that classes split into secondary dex files can be loaded during
		// startup.
		MultiDex.install(this);
	}


	public static boolean isUploadLoaction() {
		return isUploadLoaction;
	}


	public static void setIsUploadLoaction(boolean isUploadLoaction) {
		App.isUploadLoaction = isUploadLoaction;
	}
}
