package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.UserStatus;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.map.MarkerCluster;
import com.lanrivan.circle.service.CircleService;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Map fragment for the current circle. It keeps member, place and check-list markers keyed by id,
 * polls member status on a timer, and runs a staged camera jump to a selected member.
 */
@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnPOIClickListener
		{
	
	
	private final int MARKER_PITCH_NUM = 5;//marker线条5个为一组
	private final int MARKER_PITCH = 3;//偏移坐标的单位距离
	
	
	private boolean circleChanged = false;
	private ProgressDialog progDialog = null;
	private AMap aMap;
	private com.lanrivan.circle.bean.Circle mCircle;
	private LongSparseArray<Circle> circlePlaceItem = new LongSparseArray<Circle>();
	private LongSparseArray<Marker> circlePlaceMarkerItem = new LongSparseArray<Marker>();
	private LongSparseArray<Place> placeItem = new LongSparseArray<Place>();
	private LongSparseArray<Marker> checkListMarkers = new LongSparseArray<Marker>();
	private LongSparseArray<CheckList> checkLists = new LongSparseArray<CheckList>();
	private HashMap<Long,View> horizontalViewHashMap = new HashMap<Long,View>();

	private float zoomDefault = 14;
	private float zoomNum = 0;
	private float zoomCurrent = 14;
	private float zoomBackMap=14;
	private boolean doubleZoom=false;

	private LongSparseArray<Marker> markers = new LongSparseArray<Marker>();// 地图标记
	private LongSparseArray<MarkerOptions> markersOptions = new LongSparseArray<MarkerOptions>();// 地图标记的属性
	private Location currentLocation;
	private int flag = 0;
	Marker currentShowingMark;
	/**
	 * 标记状态
	 */
	private boolean isUp = false;
	int pointX = 0;

	private boolean isMarkerBack = false;
	Handler markerHandler = new Handler();
	Runnable markerRunnable = new Runnable() {

		@Override
		public void run() {
             // The nearby query needs a current circle id. An empty result leaves the existing map
             // markers as they are.
             if(Data.getCurrentCircleId()!=null){
            	 MarkerAPI.queryNearby(Data.getCurrentCircleId(), markerCenterLatLng.longitude, markerCenterLatLng.latitude, new Callback<List<com.lanrivan.circle.bean.Marker>>(){

				@Override
				public void onSuccess(List<com.lanrivan.circle.bean.Marker> data) {
					 if(data.size() > 0)
		                    initMapMarker(data);
					super.onSuccess(data);
				}

				@Override
				public void onFailure(String code, String message) {

					super.onFailure(code, message);
				}
            	 
             });
            	
             }
		}
	};

	private LatLng markerCenterLatLng;

	private boolean isSetPointToCenter = false;

	private long mCurTime = 0;

	private long mLastTime = 0;
	private com.lanrivan.circle.bean.Marker lastselectMarker;

	private ActivityManager mActivityManager;

	Long onRegeocodeSearched_memberId = 0l;

	boolean isFristInitMemberHorizontal = true;
	final int IMG_MSG_ID = 1123;

	private int TIME = 10000;

	//判断圈子成员是否刷新
	 Handler handler=new Handler();  
	    public Long onPauseTime=Long.valueOf(0);  
	    Runnable runnable = new Runnable() {  
	        @Override  
	        public void run() {  
	            try {  
	                // The poll fires only while the fragment is visible and at least TIME ms (10
	                // s) after onPauseTime. Otherwise it re-posts itself, so the loop keeps
	                // running while hidden.
	                if(!isHidden() && System.currentTimeMillis()-onPauseTime>=TIME){//刷新时间判断
				    	 	CircleAPI.getCircleMemberStatus(mCircle.getId(), new Callback<List<UserStatus>>(){

							@Override
							public void onSuccess(List<UserStatus> data) {
								// Index statuses by user id so each member is looked up once
								// instead of scanning the list.
								LongSparseArray<UserStatus> statusMap = new LongSparseArray<UserStatus>();
								for(UserStatus statu:data){
									statusMap.put(statu.getUserId(), statu);
								}
								for(CircleMember member:mCircle.getMembers()){
									UserStatus status = statusMap.get(member.getUser().getId());
									if(status != null){
										member.setStatus(status);
										// A member with no location gets one filled from its user
										// record before coordinates are copied, so the setters
										// below never hit null.
										if(member.getLocation()==null){
											member.setLocation(new Location());
											member.getLocation().setUserId(member.getUser().getId());
											member.getLocation().setUserAvatar(member.getUser().getAvatar());
											member.getLocation().setUserNickname(member.getUser().getNickname());
										}
										member.getLocation().setLatitude(status.getLatitude());
										member.getLocation().setLongitude(status.getLongitude());
										member.getLocation().setAddress(status.getAddress());
										member.getLocation().setRecordTime(status.getLocationTime());
										member.getLocation().setLastTime(status.getLocationTime());

									}else//当成员消失时
										{circleChanged = true;}
								}
								initMemberMarker();
								refreshMemberHorizontal();
								// A count mismatch, or a member with no status, means membership
								// changed. The circle is then reloaded from the server and the
								// flag is cleared for the next round.
								if(statusMap.size()!=mCircle.getMembers().size()||circleChanged)//当状态同步数量不同时，从服务器刷新circle
								{
								    circleChanged=false;
									Data.refreshMembers(mCircle.getId());
								}
								// The next poll is scheduled only after a response, on success or
								// failure, so two requests never overlap.
								handler.postDelayed(runnable, TIME);//每隔TIME执行一次runnable
							
								
							}

							@Override
							public void onFailure(String code, String message) {
								handler.postDelayed(runnable, TIME);//失败后延时重试
							}
				    		 
				    	 });
				           
					    	//判断圈子位置进程是否开启
							String locationPorcess = "";
					    	// If no process named com.lanrivan.circle.location is running, the
					    	// location service is started again.
					    	for(ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()){
					        	if("com.lanrivan.circle.location".equals(appProcess.processName)){
					        		locationPorcess = appProcess.processName;
				           			       		}
				        	}
							if(StringUtil.isEmpty(locationPorcess)){
								Intent serviceIntent = new Intent(App.applicationContext, CircleService.class);
								getActivity().startService(serviceIntent);
								Log.d("Process","start location");  
							}
				    	
				    	
				     }
				     else{
				    	 handler.postDelayed(runnable, TIME);//延时再次判断
				     }
				   
			} catch (Exception e) {

				e.printStackTrace();
			}  
	            
	        }  
	    };  
  
	
	int nJump=0;//状态变量
	long jumpTime=300;//跳转动画时长

	Handler mapHandler = new Handler();
	Runnable mapRunnable2 = new Runnable() {

		@Override
		public void run() {
			try {
				// Jump state machine. 0 picks a path. The far path is 1 (zoom out), then 3 (move),
				// then 2 (restore zoom and show info). 4 moves at the current zoom, and 5 moves
				// and resets to zoomDefault.
				if (nJump == 0) {//进行状态判断

					double scalePerPixel=aMap.getScalePerPixel();//地图上距离的缩放
					double screenCenterPixels=getscreenCenterPixels();
					double markerDistance=AMapUtils.calculateLineDistance(aMap.getCameraPosition().target, markers.get(currentLocationTemp.getUserId()).getPosition());
					// "Far" means beyond three times the screen-centre distance in metres. For
					// example, 10 m per pixel and 540 px gives a threshold of 16200 m.
					if(markerDistance>=3.0*scalePerPixel*screenCenterPixels){//目标较远时，先缩小地图再跳转
						nJump = 1;
					}
					else{
						getCurrentZoom();//获取当前地图缩放
						if(zoomCurrent!=zoomDefault){//缩放级别不同时，跳转并恢复默认缩放
							nJump = 5;
						}else{
							nJump = 4;}//否则直接移动到目标点
					}
						// Path 4 keeps this zoom unless doubleZoom overrides it below.
						zoomNum = aMap.getCameraPosition().zoom;
					mapHandler.postDelayed(this, 0);
				}
				else if (nJump == 1) {// 先缩小地图
					
					nJump = 3;
					// With zoomDefault 14 this zooms out to 11. Anything below 4 is clamped to 4.
					zoomNum = zoomDefault-3;
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(aMap
									.getCameraPosition().target, zoomNum<4?4:zoomNum, 0f,
									0.0f)), 250,
							null);

					

					mapHandler.postDelayed(this, 250);
					// 使用动画移动
				}
				else if (nJump == 2) {//开始第二次跳转,恢复缩放级别
				
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId()).getPosition(), zoomDefault, 0f,
									0.0f)), 250, new AMap.CancelableCallback() {

								@Override
								public void onFinish() {
								
									Marker showMarker = markers.get(currentLocationTemp.getUserId());
									if (showMarker != null) {
										if (currentLocation != null
												&& null != currentShowingMark) {
											selectMarkerbgcolorChange(currentLocation,
													currentShowingMark, false);
										}
										currentLocation = currentLocationTemp;
										currentShowingMark = showMarker;
										selectMarkerbgcolorChange(currentLocationTemp,
												currentShowingMark, true);

										if (showMarker != null
												&& !showMarker.isInfoWindowShown()) {
											LogUtil.i(this, "showInfoWindow");
											showMarker.showInfoWindow();// 显示信息窗口
											showMarker.setToTop();
										}
									}
									
								}

								@Override
								public void onCancel() {
								
									
								}
							});
				}
				else if (nJump == 3||nJump==4||nJump==5) {// 移动到目标成员位置
					jumpTime=500;//非普通跳转，跳转时间会多些
					if(nJump==3){
						jumpTime=500;//点图跳转时间
					}
					if(nJump==4&&doubleZoom){//两次点击跳转
						jumpTime=300;//跳转时间
						zoomNum=zoomDefault;
					}
					if(nJump==5)//偏移跳转时
					{zoomNum=zoomDefault;}
					Log.d("GZB", "jumpTime:"+jumpTime);
					aMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId()).getPosition(), zoomNum, 0f,
									0.0f)), jumpTime, new AMap.CancelableCallback() {

								@Override
								public void onFinish() {
									// Only paths 4 and 5 select the marker here. On path 3, nJump
									// is already 2 when this fires, and step 2's callback does the
									// selection instead.
									if(nJump==4||nJump==5){//当无偏移时跳转
									Marker showMarker = null;
									if(currentLocationTemp!=null)
										showMarker = markers.get(currentLocationTemp.getUserId());
									if (showMarker != null) {
										if (currentLocation != null
												&& null != currentShowingMark) {
											selectMarkerbgcolorChange(currentLocation,
													currentShowingMark, false);
										}
										currentLocation = currentLocationTemp;
										currentShowingMark = showMarker;
										selectMarkerbgcolorChange(currentLocationTemp,
												currentShowingMark, true);
										if (showMarker != null
												&& !showMarker.isInfoWindowShown()) {
											LogUtil.i(this, "showInfoWindow");
											showMarker.showInfoWindow();// 显示信息窗口
											showMarker.setToTop();
										}
									}
									}
								
								}

								@Override
								public void onCancel() {
								
									
								}
							});
					// Step 2 waits for the move animation plus 100 ms, which is 600 ms with
					// jumpTime 500.
					if(nJump==3)
					{nJump =2;mapHandler.postDelayed(this, jumpTime+100);}//执行第二步，移动动画
					}
			
	

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	};

	private Location currentLocationTemp;

	private HashMap<MarkerOptions, Location> markerOpMap = new HashMap<MarkerOptions, Location>();

	// 聚合点
	private List<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();
	private List<Marker> clusterMarker = new ArrayList<Marker>();
	List<MarkerCluster> clusterTempList = new ArrayList<MarkerCluster>();

	private int gridSize = 50;// 网格大小
	
	private boolean isNavigationMove = false;
	
	private int voiceLength = 0;


	// 监测语音文件是否已下载，没有则强行加载，下载完后直接运行监测关掉的方法
    private boolean isPaused=true;
    private boolean isNeedLoadDown=true;
    
    private File voiceFile;
    @ViewInject(R.id.prog_play_v)
    ProgressBar prog_play_v;
    @ViewInject(R.id.tx_voice_length_v)
    TextView time_length;
    @ViewInject(R.id.prog_voice_download_v)
    ProgressBar prog_voice_download_v;
    
    // 监测下载进度
    DownloadTask downloadTask;
    Handler downLoadHandler= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 计算已下载的百分比
			int progress = Double.valueOf(
					downloadTask.getDownloadedSize() * 1.0 / downloadTask.getFileSize() * 100)
					.intValue();
			if (progress == 100) {
				// 下载完成
				isNeedLoadDown=false;
				try {
					// Converts the AMR duration from ms to whole seconds, rounded. For example,
					// 2600 ms becomes 3. The play UI is built only for a positive length.
					voiceLength = (int) Math.round((double)AndroidUtil
							.getAmrDuration(voiceFile) / (double)1000);
					if(voiceLength>0){
						Log.d("GZB", "timelength:"+voiceLength+",AndroidUtil.getAmrDuration(voiceFile):"+AndroidUtil
							.getAmrDuration(voiceFile));
						initVoicePlay(lastselectMarker);
					}
				} catch (IOException e) {
				
					e.printStackTrace();
				}
				prog_voice_download_v.setVisibility(View.INVISIBLE);
				time_length.setVisibility(View.VISIBLE);//显示语音时长
				Log.d("GZB", "下载完成！");
				play();
				
			} else {
				// 未下载完，输出进度
				
				Log.d("GZB", "当前进度:"+progress+"%");
			}

	}
    
    };
    
    //声音进度条
    Handler handlerPlaying=new Handler();
	Runnable runnablePlaying = new Runnable() {  
        @Override  
        public void run() {  
        	// Adds one step every 100 ms until the bar reaches its max, so a max of 30 runs about
        	// 3 s. It stops re-posting once full.
        	if(prog_play_v.getProgress()<prog_play_v.getMax()){
        	handlerPlaying.postDelayed(runnablePlaying, 100);  
        	prog_play_v.setProgress(prog_play_v.getProgress()+1);}
        }  
    };  

	int viewState = 0;
	int checkState = 8;
	int btn_topState = 8;
	boolean isBottomButtonVisibility = true;
	boolean isHSMemberVisibility = true;
	boolean isanimationDown = false;
	boolean isanimationUp = false;

	public CircleMapFragment() {
	}

}
