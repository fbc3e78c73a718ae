/*
 * Handles AMap location fixes while the user is logged in and drops failed or near-zero fixes. For
 * each valid fix, upload writes it into Data's location, saves it to the local location store and
 * posts MyLocationChanged. It then decides whether to send the fix through LocationAPI, throttling
 * uploads while UserOperationUtil reports the device in place and on wifi.
 */
package com.lanrivan.circle.service;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.lanrivan.circle.App;
import com.lanrivan.circle.api2.LocationAPI;
import com.lanrivan.circle.bean.Distance;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.MyLocationChanged;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class LocationListener implements AMapLocationListener  {
	
	
	private boolean isFirstTime = true;
	private Distance distance = new Distance();
	/**
	 * lastTime and inPlaceAndWifiTime are in milliseconds, while UPLOADTIME and UPLOADTIME1 are in
	 * seconds, so the comparisons divide differences by 1000.
	 */
	private long lastTime = 0;
	private long inPlaceAndWifiTime = 0;
	private long UPLOADTIME = 15*60; //  15分钟 单位秒
	private long UPLOADTIME1 = 15*60;
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.d("Location", "onLocationChanged");
		if(StringUtil.isEmpty(Data.getToken()) || Data.getMyInfo() == null) {
			return ;
		}
		
		if(amapLocation != null) {
			if(amapLocation.getErrorCode() == 0) {

				// lon holds the latitude and lat the longitude; upload and the LatLng below keep
				// that same order.
				double lon = amapLocation.getLatitude();
				double lat = amapLocation.getLongitude();
				String address = amapLocation.getAddress();
				Log.d("Location", "定位精度:" + amapLocation.getAccuracy());
				// 筛选掉噪点，噪点的值很小
				if(Math.abs(lon) < 0.000001 || Math.abs(lat) < 0.000001) {
					return ;
				}
				
				App.setAddressForShare(amapLocation.getCity() + "...");
				upload(lon, lat, address);
			}
		}
	}
	
	private void upload(double lon, double lat, String address) {
		
		//存本地MyLocation
		Location loc = Data.getMyLocation();
		if(loc == null) {
			loc = new Location();
		}
		loc.setLatitude(lon);
		loc.setLongitude(lat);
		loc.setAddress(address);
		loc.setRecordTime(new Date());
		loc.setLastTime(new Date());
		// When updateLocation does not return 1, the location is inserted instead.
		if (Location.LocationProcess.updateLocation(App.applicationContext,
				loc) != 1) {
			Location.LocationProcess.insertLocation(
					App.applicationContext, loc);
		}
		Data.setMyLocation(loc);
		EventBus.getDefault().post(new MyLocationChanged());
		
		distance.calculateDistance(lon, lat);
		long curTime = System.currentTimeMillis();
		boolean isInPlaceAndWifi = UserOperationUtil.isInPlaceAndWifi(new LatLng(lon, lat));
		if(isInPlaceAndWifi ) {
			// Records when the current in-place stretch began; leaving the place resets it to 0.
			if(inPlaceAndWifiTime == 0) {
				inPlaceAndWifiTime = curTime;
			}
		}else {
			inPlaceAndWifiTime = 0;
		}
		// Out of place, every fix uploads. In place, each fix uploads until an upload lands more
		// than 900 s after the stretch began, and after that at most every 900 s unless App
		// requests one. Example: last upload at 100 s and a stretch starting at 200 s give (100 -
		// 200) = -100 <= 900, so the fix uploads.
		if(!isInPlaceAndWifi || (((curTime - lastTime) / 1000  >= UPLOADTIME) || App.isUploadLoaction() )
				|| (lastTime-inPlaceAndWifiTime)/1000 <= UPLOADTIME1){
			if(Data.getMyOption().shareLocation()){
			lastTime = curTime;
			LocationAPI.uploadLocation(lon, lat, address);
			//更新到本地
			String str = JsonUtil.toJson(loc);
			DataOperationUtil.setMyLocationToLocal(str);
			App.setIsUploadLoaction(false);
			}
		}
		
		// 首次定位，也要存本地一次
		if(isFirstTime) {
			isFirstTime = false;
			//存本地
			String str = JsonUtil.toJson(loc);
			DataOperationUtil.setMyLocationToLocal(str);
		}
	}

}
