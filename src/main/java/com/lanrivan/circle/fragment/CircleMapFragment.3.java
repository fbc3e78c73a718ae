package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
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
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.BadgeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子的地图
 * <p>
 * 展示当前地图中，圈子成员的位置信息，同时在地图上支持对圈子提供各种服务。
 * <ul>
 * <li>圈内成员位置信息展示</li>
 * <li>地图缩放</li>
 * <li>行程攻略</li>
 * <li>圈群消息中心</li>
 * <li>加人</li>
 * </ul>
 * </p>
 */
@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
        AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnPOIClickListener {

	private AMap aMap;
	private MapView mapView;
	@ViewInject(R.id.button6)
	ImageView add_member;
	private Location currentLocation, currentLocationTemp;
	Marker currentShowingMark;
	DownloadTask downloadTask;

	private BadgeView chatBadge;

	private LayoutInflater inflater;
	private com.lanrivan.circle.bean.Marker lastselectMarker;
	@ViewInject(R.id.layout_msg)
	View layout_msg;
	private ActivityManager mActivityManager;
	private LatLng markerCenterLatLng;
	@ViewInject(R.id.prog_play_v)
	ProgressBar prog_play_v;
	@ViewInject(R.id.prog_voice_download_v)
	ProgressBar prog_voice_download_v;
	@ViewInject(R.id.tx_voice_length_v)
	TextView time_length;
	private View view;
	private File voiceFile;

	private final int MARKER_PITCH_NUM = 5;
	private final int MARKER_PITCH = 3;
	// 当前圈子是否有成员变化
	private boolean circleChanged = false;
	private ProgressDialog progDialog = null;
	private LongSparseArray<Circle> circlePlaceItem = new LongSparseArray<Circle>();
	private LongSparseArray<Marker> circlePlaceMarkerItem = new LongSparseArray<Marker>();
	private LongSparseArray<Place> placeItem = new LongSparseArray<Place>();

	// 本地行程攻略
	private LongSparseArray<Marker> checkListMarkers = new LongSparseArray<Marker>();
	private LongSparseArray<CheckList> checkLists = new LongSparseArray<CheckList>();

	// 水平成员列表中的视图
	private HashMap<Long, View> horizontalViewHashMap = new HashMap<Long, View>();

	/**
	 * The zoom level the jump animation ends on, and the level the zoom-out step counts down from.
	 */
	private float zoomDefault = 14;
	private float zoomNum = 0;
	private float zoomCurrent = 14;
	private float zoomBackMap = 14;
	private boolean doubleZoom = false;

	private LongSparseArray<Marker> markers = new LongSparseArray<Marker>();
	private LongSparseArray<MarkerOptions> markersOptions = new LongSparseArray<MarkerOptions>();

	private int flag = 0;
	private boolean isUp = false;
	int pointX = 0;

	private boolean isMarkerBack = false;

	Handler markerHandler = new Handler();
	/**
	 * Load the markers near markerCenterLatLng for the current circle. Nothing is done when there
	 * is no current circle or the result is empty.
	 */
	Runnable markerRunnable = new Runnable() {
		public void run() {
			if (Data.getCurrentCircleId() != null)
				MarkerAPI.queryNearby(Data.getCurrentCircleId(), markerCenterLatLng.longitude, markerCenterLatLng.latitude, new com.lanrivan.circle.api2.Callback<List<com.lanrivan.circle.bean.Marker>>() {
					@Override
					public void onSuccess(List<com.lanrivan.circle.bean.Marker> data) {
						if (data.size() > 0)
							initMapMarker(data);
						super.onSuccess(data);
					}

					@Override
					public void onFailure(String code, String msg) {
						super.onFailure(code, msg);
					}
				});
		}
	};

	private boolean isSetPointToCenter = false;
	private long mCurTime = 0;
	private long mLastTime = 0;

	Long onRegeocodeSearched_memberId = 0L;
	boolean isFristInitMemberHorizontal = true;
	final int IMG_MSG_ID = 1123;
	/**
	 * Refresh interval in milliseconds. It is also the minimum gap required after onPauseTime.
	 */
	private int TIME = 10000;
	Handler handler = new Handler();
	public Long onPauseTime = 0L;

	// 定时刷新成员状态，并确保定位进程在运行
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// Refresh only while the fragment is visible and at least TIME ms have passed
				// since onPauseTime; otherwise just reschedule and check again later.
				if (!isHidden() && System.currentTimeMillis() - onPauseTime >= TIME) {
					CircleAPI.getCircleMemberStatus(mCircle.getId(), new com.lanrivan.circle.api2.Callback<List<UserStatus>>() {
						@Override
						public void onSuccess(List<UserStatus> data) {
							// Index statuses by user id; if a user appears twice, the later status
							// wins.
							LongSparseArray<UserStatus> statusMap = new LongSparseArray<UserStatus>();
							for (UserStatus status : data) {
								statusMap.put(status.getUserId(), status);
							}
							for (CircleMember member : mCircle.getMembers()) {
								UserStatus status = statusMap.get(member.getUser().getId().longValue());
								if (status != null) {
									member.setStatus(status);
									// A member with a status but no location yet gets a new
									// Location filled from the user's id, avatar and nickname
									// before its coordinates are set.
									if (member.getLocation() == null) {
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
									continue;
								}
								// A member with no status in the response marks the circle as
								// changed.
								circleChanged = true;
							}
							initMemberMarker();
							refreshMemberHorizontal();
							// Reload the member list when the counts differ or any member lacked a
							// status. The flag is cleared first so the next pass starts clean.
							if (statusMap.size() != mCircle.getMembers().size() || circleChanged) {
								circleChanged = false;
								Data.refreshMembers(mCircle.getId());
							}
							// Each pass schedules the next one only from its own callback or from
							// the else branch, so only one refresh chain runs at a time.
							handler.postDelayed(runnable, TIME);
						}

						@Override
						public void onFailure(String code, String msg) {
							handler.postDelayed(runnable, TIME);
						}
					});
					String locationPorcess = "";
					// If no process named "com.lanrivan.circle.location" is running, CircleService is
					// started again.
					for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
						if ("com.lanrivan.circle.location".equals(appProcess.processName)) {
							locationPorcess = appProcess.processName;
						}
					}
					if (StringUtil.isEmpty(locationPorcess)) {
						Intent serviceIntent = new Intent(App.applicationContext, CircleService.class);
						getActivity().startService(serviceIntent);
						Log.d("Process", "start location");
					}
				} else {
					handler.postDelayed(runnable, TIME);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	int nJump = 0;
	long jumpTime = 300L;
	Handler mapHandler = new Handler();

	// 跳转到成员位置的动画步骤，由 nJump 决定当前步骤
	Runnable mapRunnable2 = new Runnable() {
		public void run() {
			try {
				// Step 0 picks the route. A member farther than three times scalePerPixel times
				// getscreenCenterPixels() gets zoom out, fly, zoom in (1, 3, 2). With 2 m per
				// pixel and 540, that limit is 3240 m. Nearer members get one move: 5 if the zoom
				// differs from the default, else 4.
				if (nJump == 0) {
					double scalePerPixel = aMap.getScalePerPixel();
					double screenCenterPixels = getscreenCenterPixels();
					double markerDistance = AMapUtils.calculateLineDistance(aMap.getCameraPosition().target,
							markers.get(currentLocationTemp.getUserId().longValue()).getPosition());
					if (markerDistance >= 3.0 * scalePerPixel * screenCenterPixels) {
						nJump = 1;
					} else {
						getCurrentZoom();
						if (zoomCurrent != zoomDefault) {
							nJump = 5;
						} else {
							nJump = 4;
						}
					}
					// Remember the zoom before any move so step 4 can keep it when doubleZoom is
					// false.
					zoomNum = aMap.getCameraPosition().zoom;
					mapHandler.postDelayed(this, 0L);
				} else if (nJump == 1) {
					nJump = 3;
					// Zoom out to three levels below the default, but never below 4. The default
					// of 14 gives 11.
					zoomNum = zoomDefault - 3.0F;
					aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(aMap.getCameraPosition().target,
							zoomNum < 4.0F ? 4.0F : zoomNum, 0.0F, 0.0F)), 250L, null);
					// The 250 ms delay matches the zoom-out animation, so step 3 starts after it
					// ends.
					mapHandler.postDelayed(this, 250L);
				} else if (nJump == 2) {
					// Final zoom-in on the member. When it finishes, the previous marker is
					// unselected, the new one is selected and its info window is shown.
					aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId().longValue()).getPosition(),
							zoomDefault, 0.0F, 0.0F)), 250L, new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							Marker showMarker = markers.get(currentLocationTemp.getUserId().longValue());
							if (showMarker != null) {
								if (currentLocation != null && currentShowingMark != null) {
									selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
								}
								currentLocation = currentLocationTemp;
								currentShowingMark = showMarker;
								selectMarkerbgcolorChange(currentLocationTemp, currentShowingMark, true);
								if (showMarker != null && !showMarker.isInfoWindowShown()) {
									LogUtil.i(this, "showInfoWindow");
									showMarker.showInfoWindow();
									showMarker.setToTop();
								}
							}
						}

						@Override
						public void onCancel() {
						}
					});
				} else if (nJump == 3 || nJump == 4 || nJump == 5) {
					jumpTime = 500L;
					if (nJump == 3) {
						jumpTime = 500L;
					}
					// Step 4 keeps the current zoom over 500 ms unless doubleZoom is set; then it
					// moves to the default zoom in 300 ms.
					if (nJump == 4 && doubleZoom) {
						jumpTime = 300L;
						zoomNum = zoomDefault;
					}
					if (nJump == 5) {
						zoomNum = zoomDefault;
					}
					Log.d("GZB", "jumpTime:" + jumpTime);
					aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markers.get(currentLocationTemp.getUserId().longValue()).getPosition(),
							zoomNum, 0.0F, 0.0F)), jumpTime, new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							// Only the one-move steps (4, 5) select the marker here. After step 3
							// the selection is done by step 2.
							if (nJump == 4 || nJump == 5) {
								Marker showMarker = null;
								if (currentLocationTemp != null) {
									showMarker = markers.get(currentLocationTemp.getUserId().longValue());
								}
								if (showMarker != null) {
									if (currentLocation != null && currentShowingMark != null) {
										selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
									}
									currentLocation = currentLocationTemp;
									currentShowingMark = showMarker;
									selectMarkerbgcolorChange(currentLocationTemp, currentShowingMark, true);
									if (showMarker != null && !showMarker.isInfoWindowShown()) {
										LogUtil.i(this, "showInfoWindow");
										showMarker.showInfoWindow();
										showMarker.setToTop();
									}
								}
							}
						}

						@Override
						public void onCancel() {
						}
					});
					// Step 3 runs step 2 100 ms after its own animation time, so the zoom-in
					// starts after the pan ends.
					if (nJump == 3) {
						nJump = 2;
						mapHandler.postDelayed(this, jumpTime + 100L);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private HashMap<MarkerOptions, Location> markerOpMap = new HashMap<MarkerOptions, Location>();
	private List<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();
	private List<Marker> clusterMarker = new ArrayList<Marker>();
	List<MarkerCluster> clusterTempList = new ArrayList<MarkerCluster>();
	private int gridSize = 50;
	private boolean isNavigationMove = false;
	private int voiceLength = 0;
	private boolean isPaused = true;
	private boolean isNeedLoadDown = true;

	// 语音下载进度，下载完成后开始播放
	Handler downLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Download progress as a whole percent, truncated. For example, 512 of 2048 bytes
			// gives 25, and 99.9 gives 99, so only a full download reaches 100.
			int progress = Double.valueOf(downloadTask.getDownloadedSize() * 1.0 / downloadTask.getFileSize() * 100.0).intValue();
			if (progress == 100) {
				isNeedLoadDown = false;
				try {
					// Duration is rounded to whole seconds. For example, 2500 ms gives 3 and 400
					// ms gives 0. Playback setup runs only for a positive length, but play() is
					// called either way.
					voiceLength = (int) Math.round(AndroidUtil.getAmrDuration(voiceFile) / 1000.0);
					if (voiceLength > 0) {
						Log.d("GZB", "timelength:" + voiceLength + ",AndroidUtil.getAmrDuration(voiceFile):" + AndroidUtil.getAmrDuration(voiceFile));
						initVoicePlay(lastselectMarker);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				prog_voice_download_v.setVisibility(View.INVISIBLE);
				time_length.setVisibility(View.VISIBLE);
				Log.d("GZB", "下载完成！");
				play();
			} else {
				Log.d("GZB", "当前进度:" + progress + "%");
			}
		}
	};

	Handler handlerPlaying = new Handler();
	Runnable runnablePlaying = new Runnable() {
		public void run() {
			// Moves the bar one step every 100 ms until it reaches its max, so a max of 50 fills
			// in 5 seconds.
			if (prog_play_v.getProgress() < prog_play_v.getMax()) {
				handlerPlaying.postDelayed(runnablePlaying, 100L);
				prog_play_v.setProgress(prog_play_v.getProgress() + 1);
			}
		}
	};

	int viewState = 0;
	int checkState = 8;
	int btn_topState = 8;
	boolean isBottomButtonVisibility = true;
	boolean isHSMemberVisibility = true;
	boolean isanimationDown = false;
	boolean isanimationUp = false;

	/**
	 * Width and height in pixels, as returned by getMarkerSize().
	 */
	public class Pixels {
		private int width = 0;
		private int height = 0;

		public Pixels(int w, int h) {
			this.setWidth(w);
			this.setHeight(h);
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}

	/**
	 * This is the only place mCircle is set. The class-level lint suppression covers this
	 * constructor with an argument.
	 */
	public CircleMapFragment(com.lanrivan.circle.bean.Circle circle) {
		mCircle = circle;
	}

	private com.lanrivan.circle.bean.Circle mCircle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_circle_map, container, false);
		// Injection must run before add_member, layout_msg and the progress views are used.
		ViewUtils.inject(this, view);

		mapView = (MapView) view.findViewById(R.id.map);
		// The map view must get the fragment's lifecycle calls, starting with this onCreate.
		mapView.onCreate(savedInstanceState);

		Pixels markerSize = getMarkerSize();
		// The add-member button is square, with a side 6 dp less than the marker width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(markerSize.getWidth() - DeviceUtil.dip2px(6), markerSize.getWidth() - DeviceUtil.dip2px(6));
		lp.gravity = Gravity.BOTTOM;
		lp.bottomMargin = DeviceUtil.dip2px(1.2f);
		add_member.setLayoutParams(lp);

		this.inflater = inflater;
		mActivityManager = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);

		init();
		// The badge is attached to layout_msg and shown so it gets its layout, then hidden until
		// there is something to count.
		chatBadge = new BadgeView(getActivity(), layout_msg);
		chatBadge.setBadgePosition(11);
		chatBadge.setIsWeight(true);
		chatBadge.show();
		chatBadge.applyLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		chatBadge.setVisibility(View.INVISIBLE);

		return view;
	}

}
