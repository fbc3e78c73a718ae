/*
 * On each connectivity broadcast, once a token and user info exist, records the connection as
 * wifi, mobile or offline in the shared status. It uploads the value if the user's options share
 * network.
 */
package com.lanrivan.circle.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrivan.circle.api2.UserAPI;
import com.lanrivan.circle.datacontrol.Data;

/**
 * 网络连接状态改变的广播接收器
 *
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		if(Data.getToken() == null || Data.getMyInfo() == null) {
			return ;
		}
        ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wifi is checked first, so it wins when both wifi and mobile report connected.
        if(wifiInfo != null && wifiInfo.isConnected()) {
			Data.getMyStatus().setNetwork("wifi");
        } else if(mobileInfo != null && mobileInfo.isConnected()){
			Data.getMyStatus().setNetwork("mobile");
        } else {
        	Data.getMyStatus().setNetwork("offline");
        }
        
        // 判断用户的选项
        if(Data.getMyOption() != null && Data.getMyOption().shareNetwork()) {
        	// 上传
        	UserAPI.uploadUserStatus(null, null, Data.getMyStatus().getNetwork());
        }
    }
}
