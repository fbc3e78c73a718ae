/*
 * Tracks successive location fixes and keeps a running average speed. The first fix after a reset
 * only records its time and position. Each later fix adds its straight-line distance to the total,
 * and isUpload reports whether the average exceeds one distance unit per second.
 */
package com.lanrivan.circle.bean;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class Distance {
	private long initTime = 0;//初始时间
	private long curTime = 0;//当前时间
	private float curDistance = 0;//当前距离
	private float averageDistance = 0 ;
	private float totalDistance = 0;
	private LatLng curLatLng = null; //当前经纬度
	private LatLng lastLatLng = null;//上一次经纬度
	private int count = 0;//计数器，本轮已计算距离的次数
	private boolean isUpload = false ;//是否需要上传

	public void initShake(){
		this.curTime = 0;
		this.initTime = 0;
		this.curDistance = 0;
		this.averageDistance = 0;
		this.totalDistance = 0;
		this.curLatLng = null;
		this.lastLatLng = null;
		this.count = 0;
	}
	public void calculateDistance(double lat,double lon) {
		curTime = System.currentTimeMillis();
		if(lastLatLng==null){
			initTime = curTime;
			lastLatLng = new LatLng(lat,lon);
			return;
		}else{
			curLatLng = new LatLng(lat, lon);
			curDistance = AMapUtils.calculateLineDistance(curLatLng, lastLatLng);
			totalDistance += curDistance;
			// Divides the total by elapsed milliseconds and multiplies by 1000 to get distance per
			// second; for example, 30 over 15000 ms gives 2.
			averageDistance = (float)totalDistance / (curTime - initTime)*1000;
			lastLatLng = curLatLng;
			count++; 
			if(averageDistance > 1){
				isUpload = true ;
			}else{
				isUpload = false ;
			}
		}
		if(count == 30){
			initShake();
		}
	}
	public boolean isUpload() {
		return isUpload;
	}

}
