package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.PlaceEditActivity;
import com.lanrivan.circle.activity.WebViewActivity;
import com.lanrivan.circle.bean.Box;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.MarkersUtils;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.ElasticHorScrView;
import java.util.HashMap;
import java.util.List;

/**
 * Map page of the current circle. It draws members, places, check-ins, map markers and a box on
 * the AMap. At most one of these is selected at a time, tracked by the current* fields, and every
 * click handler clears the other selections before setting its own.
 */
@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnPOIClickListener {

	private View view;

	@ViewInject(R.id.button6)
	ImageView add_member;

	/** 宝箱 */
	Box box;
	Marker boxMarker;

	private ProgressDialog progDialog;
	/** 定位处理 */
	private GeocodeSearch geocoderSearch;
	private com.lanrivan.circle.bean.Marker lastselectMarker;
	private Long selectMarkerId;
	/** 圈子地点位置集合信息 */
	private LongSparseArray<Marker> circlePlaceMarkerItem;
	private LongSparseArray<Marker> checkListMarkers;

	Marker currentShowingMark;

	/** 当前成员 */
	private CircleMember currentCircleMember;
	private Location currentLocation;
	private Location currentLocationTemp;

	private Place currentPlace;
	private CheckList currentCheckList;
	private Marker currentCheckListMarker;
	private com.lanrivan.circle.bean.Marker currentMarkerMap;
	private Marker currentMarkMap;

	/** 当前宽度 */
	private int width;
	/** 当前高度 */
	private int height;
	@ViewInject(R.id.hs_mebmer)
	ElasticHorScrView hs_mebmer;
	// 判断是否向上查看
	private boolean isUp;

	private AMap aMap;

	private MapView mapView;

	// 地图上的marker
	private HashMap<Long, com.lanrivan.circle.bean.Marker> markerHashMap;
	private HashMap<Long, Marker> markerMapMarkerHashMap;
	private float zoomNum;
	private float zoomCurrent;
	@ViewInject(R.id.layout_navi)
	View layout_navi;

	Handler handler;
	public Long onPauseTime;
	Runnable runnable;

	private boolean isPaused;

	private boolean isMarkerBack;

	private com.lanrivan.circle.bean.Circle mCircle;

	private void init() {

		height = DeviceUtil.getPhoneHeightPx();
		width = DeviceUtil.getPhoneWidhtPx();

		ImageButton b1 = (ImageButton) view.findViewById(R.id.into_place);
		ImageButton b2 = (ImageButton) view.findViewById(R.id.showAllMember);
		ImageButton b3 = (ImageButton) view.findViewById(R.id.btn_mark);
		ImageButton btnSetting = (ImageButton) view.findViewById(R.id.btn_circle_setting);

		b3.setOnClickListener(this);
		btnSetting.setOnClickListener(this);

		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		layout_navi.setOnClickListener(this);
		mCircle = Data.getCurrentCircle();
		// 当aMap为null的时候，调用此方法
		if (aMap == null && mapView != null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			setUpMap();
		}

		initMap();

		initCheckListMarker();

		/** 定位处理 */
		if (geocoderSearch == null) {
			geocoderSearch = new com.amap.api.services.geocoder.GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(this);

			progDialog = new ProgressDialog(getActivity());
		}

	}

	/**
	 * 进行与地图相关的初始化
	 */
	private void initMap() {
		if (mCircle != null) {
			this.initMemberHorizontal();

			if (mCircle.getMembersLocation() != null)
				this.initMemberMarker();

			if (mCircle != null && mCircle.getPlaces() != null) {
				List<Place> circlePlaceList = mCircle.getPlaces();
				this.initMemberPlace(circlePlaceList);
			}

		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnPOIClickListener(this);
		// Zoom level 18 is the starting value kept in zoomNum.
		aMap.setMyLocationType(1);
		// 缩放
		zoomNum = 18;
		

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Info windows are hidden while the camera moves. onCameraChangeFinish shows them again
		// for the current selection.
		this.hideCurrentMarkInfoWindow();
	}

	/** 设置当前中心点 */
	private boolean isSetPointToCenter;
	int pointX;

	/**
	 * 地图的点击事件
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		Log.d("GZB","onMapClick");
		this.hideCurrentMarkInfoWindow();
		this.setBottomButtonVisibility(true);
		onMapFragmentOnClick();
		// Undoes the upward shift made in onMarkerClick, moving the center down by the same strip
		// height. Without the flag, every map click would move it further.
		if (isSetPointToCenter) {
			Point point = aMap.getProjection().toScreenLocation(aMap.getCameraPosition().target);
			if (pointX == 0) {
				pointX = point.x;
			}
			aMap.setPointToCenter(pointX, point.y + hs_mebmer.getHeight());
			isSetPointToCenter = false;
		}
		if (hs_mebmer.getVisibility() == View.GONE) {
			hs_mebmer.setVisibility(View.VISIBLE);
		}
		if (isUp) {

			this.unSelectMember();
		}

		if (!isPaused)
			this.stopPlay();
		
		
		if (currentMarkMap != null && currentMarkerMap != null)
			selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);

		if (currentCheckList != null && currentCheckListMarker != null)
			selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
		// 处理地点的背景
		if (currentPlace != null)
			selectMarkerbgcolorChange_place(currentPlace, false);
		currentPlace = null;
		currentCheckList = null;
		currentCheckListMarker = null;
		currentCircleMember = null;
		currentMarkerMap = null;
		currentMarkMap = null;
		lastselectMarker = null;
		selectMarkerId = 0L;
		layout_navi.setVisibility(View.GONE);

	}

	/**
	 * 隐藏所有的InfoWindow
	 */
	protected void hideCurrentMarkInfoWindow() {
		if (currentShowingMark != null && currentShowingMark.isInfoWindowShown()) {

			LogUtil.i(this, "hideInfoWindow");
			currentShowingMark.hideInfoWindow();
		}
		// Each selection type keeps its marker in its own collection, so each one is looked up and
		// hidden separately.
		if (currentPlace != null && circlePlaceMarkerItem
				.get(currentPlace.getId()) != null && circlePlaceMarkerItem.get(currentPlace.getId()).isInfoWindowShown()) {

			circlePlaceMarkerItem.get(currentPlace.getId()).hideInfoWindow();
		}
		if (currentCheckList != null && checkListMarkers
				.get(currentCheckList.getId()) != null && checkListMarkers.get(currentCheckList.getId()).isInfoWindowShown()) {

			checkListMarkers.get(currentCheckList.getId()).hideInfoWindow();
		}

		if (currentMarkerMap != null && markerMapMarkerHashMap
				.get(currentMarkerMap.getId()) != null && markerMapMarkerHashMap.get(currentMarkerMap.getId()).isInfoWindowShown()) {
			markerMapMarkerHashMap.get(currentMarkerMap.getId()).hideInfoWindow();
		}

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (currentShowingMark != null && !currentShowingMark.isInfoWindowShown()) {
			LogUtil.i(this, "showInfoWindow onCameraChangeFinish");
			currentShowingMark.showInfoWindow();
		}
		if (currentPlace != null && currentPlace.getMarker() != null && !currentPlace.getMarker().isInfoWindowShown()) {
			currentPlace.getMarker().showInfoWindow();
		}
		if (currentCheckList != null && checkListMarkers.get(currentCheckList.getId()) != null && !checkListMarkers.get(currentCheckList.getId()).isInfoWindowShown()) {

			checkListMarkers.get(currentCheckList.getId()).showInfoWindow();
		}
		// isMarkerBack is passed once and then reset, so it only affects the first refresh after
		// it was set.
		refreshMarkerMap(cameraPosition,isMarkerBack);
		isMarkerBack = false;
	}

	/**
	 * 向地图中添加标记
	 * 
	 * @param markerList
	 */
	private void initMapMarker(List<com.lanrivan.circle.bean.Marker> markerList) {
		for (com.lanrivan.circle.bean.Marker marker : markerList) {
			if (markerHashMap == null) {
				markerHashMap = new HashMap<Long, com.lanrivan.circle.bean.Marker>();
			}
			markerHashMap.put(marker.getId(), marker);
			if (markerMapMarkerHashMap == null) {
				markerMapMarkerHashMap = new HashMap<Long, Marker>();
			}
			// 获取经纬度
			LatLng latLng = marker.getLatlng();
			// Markers without a position are still kept in markerHashMap but are never drawn or
			// put in markerMapMarkerHashMap, so lookups there by their id return null.
			if (latLng != null) {
				View view = getLayoutInflater().inflate(R.layout.mapmark_marker, null);
				View marker_bg = view.findViewById(R.id.marker_bg);
				ImageView marker_icon = (ImageView) view.findViewById(R.id.marker_icon);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marker_icon.getLayoutParams();// 布局参数
				// Only the marker whose id equals selectMarkerId gets the background and a
				// wrap-content icon. All others use the fixed marker_size, so clearing
				// selectMarkerId to 0L redraws every marker as unselected.
				if (marker.getId().equals(selectMarkerId)) {
					// 选中的marker
					Log.d("GZB","selectMarkerId"+selectMarkerId);
					currentMarkerMap = marker;
					marker_bg.setVisibility(View.VISIBLE);
					lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					marker_icon.setLayoutParams(lp);
				} else {
					marker_bg.setVisibility(View.GONE);
					lp.width = (int) getResources().getDimension(R.dimen.marker_size);
					lp.height = (int) getResources().getDimension(R.dimen.marker_size);
					marker_icon.setLayoutParams(lp);
				}
				marker_icon.setImageResource(MarkersUtils.getMarker(marker.getType()));
				MarkerOptions options = new MarkerOptions();
				options.icon(BitmapDescriptorFactory.fromView(view));
				// An anchor of (0.5, 1) puts the bottom center of the icon on the coordinate.
				options.position(latLng).period(10).draggable(false).anchor(0.5f, 1).perspective(true);
				Marker markerIcon = aMap.addMarker(options);
				if (marker.getId().equals(selectMarkerId))
					currentMarkMap = markerIcon;
				markerMapMarkerHashMap.put(marker.getId(), markerIcon);

			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mapView.onResume();
		Log.d("onResume", "onResume");
		if (add_member != null && !add_member.isEnabled())
			UserOperationUtil.setEnabled(add_member, true);

		Place place = null;
		if (getActivity().getIntent() != null)
			place = (Place) getActivity().getIntent().getSerializableExtra("place");
		// Shows the selected place and flies to it. The "place" extra is removed afterwards so a
		// later resume does not repeat this for the same intent.
		if ((place != null || currentPlace != null) && currentPlace != null && currentPlace.getMarker() != null) {
			currentPlace.getMarker().showInfoWindow();
			currentPlace.getMarker().setToTop();

			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(currentPlace.getLatlng(), zoomCurrent, 0, 0)), 1000, null);

			getActivity().getIntent().removeExtra("place");

		}
		if (currentLocation != null && currentShowingMark != null)
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(currentShowingMark.getPosition(), zoomCurrent, 0, 0)), 1000, null);

		// 当前界面显示的时候，马上更新自己的的位置。
		App.setIsUploadLoaction(true);
		if (aMap.getCameraPosition() != null)
			refreshMarkerMap(aMap.getCameraPosition(), true);
		// 开启轮训任务
		this.startUpHander();
		
		// 更新聊天未读消息数
		try {
			if (StringUtil.isNotEmpty(Data.getCurrentCircle().getThirdGroupId())) {
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(Data.getCurrentCircle().getThirdGroupId());
				int unReadMsgCount = conversation.getUnreadMsgCount();
				if (Data.getCurrentCircle().getThirdGroupId() != null && conversation != null) {
					// With two or fewer members only the group conversation count is shown. Larger
					// circles add the per-member message count.
					if(Data.getCurrentCircle().getMembers().size()<=2)
					{
						unReadMsgCount = conversation.getUnreadMsgCount();
					}
					else{
						unReadMsgCount = conversation.getUnreadMsgCount() + UnreadCount.getCircleMemberMsgCount();
					}
					
				}
				CircleFragment circleFragmen = ((MainActivity) getActivity()).getCircleFragment();
				circleFragmen.setChatUnMsgCount(unReadMsgCount);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops the polling task started in onResume, so it does not run while paused. onPauseTime
		// records when the page left the screen.
		handler.removeCallbacks(runnable);
		onPauseTime = System.currentTimeMillis();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		Log.d("onDestroy", "CircleMapFragemnt onDestroy");
		super.onDestroy();
		if (mapView != null)
			mapView.onDestroy();
		// Circle data is written to local storage when the fragment is destroyed.
		DataOperationUtil.setCirclesToLocal();
	
	}

	/** marker点击事件 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("GZB","marker onclick");
		// Selection priority is member, then place, then check-in, then map marker, then box. The
		// first match wins and returns true, so the map's default marker-click handling is
		// skipped.
		CircleMember member = mCircle.getMember(this.getUserIdByMarker(marker));
		// 检查点击者是否为圈子成员
		if (member != null && member.getLocation() != null) {
			currentLocationTemp = member.getLocation();
		} else {
			currentLocationTemp = null;

		}

		// 设置中心点
		if (!isSetPointToCenter) {
			// Moves the map's center point up by the member strip height so the selected marker is
			// not hidden behind the strip. isSetPointToCenter makes sure the shift is applied once
			// and undone once by onMapClick.
			Point point = aMap.getProjection().toScreenLocation(aMap.getCameraPosition().target);
			// The x coordinate is captured on first use and reused, so repeated shifts only move
			// y.
			if (pointX == 0) {
				pointX = point.x;
			}
			aMap.setPointToCenter(pointX, point.y - hs_mebmer.getHeight());
			isSetPointToCenter = true;
		}

		// 检查点击是否是地点
		Place place = this.getPlaceByMarker(marker);

		// 检查点击者是否为签到地点
		CheckList checkList = this.getCheckListByMarker(marker);

		com.lanrivan.circle.bean.Marker markerMap = this.getMapMarkerByMarker(marker);

		if (currentLocationTemp != null) {
			// 当前显示tabInfo，进行注销
			if (hs_mebmer.getVisibility() == View.GONE) {
				hs_mebmer.setVisibility(View.VISIBLE);
			}
			if (currentMarkMap != null && currentMarkerMap != null) {
				selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
			}
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
			}
			// 处理地点的背景
			if (currentPlace != null) {
				selectMarkerbgcolorChange_place(currentPlace, false);
			}

			if (currentLocationTemp != null && member != null) {
				View circleView = getView().findViewWithTag(member);
				this.onSelectMember(circleView, true);
			}

			currentPlace = null;
			currentCheckList = null;
			currentCheckListMarker = null;
			lastselectMarker = null;
			currentMarkerMap = null;
			currentMarkMap = null;
			selectMarkerId = 0L;

			setBottomButtonVisibility(false);
			return true;
		} else if (place != null) {
			// 当前显示tabInfo，进行注销
			if (currentMarkMap != null && currentMarkerMap != null) {
				selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);
			}
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
			}
			this.hideCurrentMarkInfoWindow();

			// 处理人员的背景
			if (currentLocation != null && currentShowingMark != null) {
				this.selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
				CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.container);
				circleFragment.unSelectMember();
				this.unSelectMember();
			}

			// 处理tabInfo信息处理
			currentLocation = null;
			currentShowingMark = null;
			currentCheckList = null;
			currentCheckListMarker = null;
			lastselectMarker = null;
			currentMarkerMap = null;
			currentMarkMap = null;
			// 选中新marker
			currentPlace = place;
			selectMarkerId = 0L;
			circlePlaceMarkerItem.get(place.getId()).showInfoWindow();
			setBottomButtonVisibility(false, false);

			showTabInfo(marker, place);
			return true;

		} else if (checkList != null) {

			if (currentMarkMap != null && currentMarkerMap != null) {
				selectMarkerbgcolorChange_Marker(currentMarkerMap, currentMarkMap, false);// 设置原来背景为不选中背景
			}
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);// 设置原来背景为不选中背景
			}
			if (currentPlace != null) {
				selectMarkerbgcolorChange_place(currentPlace, false);
			}
			this.hideCurrentMarkInfoWindow();

			// 处理人员的背景
			if (currentLocation != null && currentShowingMark != null) {
				this.selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
				CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.container);
				circleFragment.unSelectMember();
				this.unSelectMember();
			}

			// 处理tabInfo信息处理
			currentLocation = null;
			currentShowingMark = null;
			currentPlace = null;
			lastselectMarker = null;
			currentMarkerMap = null;
			currentMarkMap = null;
			currentCheckList = checkList;
			currentCheckListMarker = null;
			selectMarkerId = 0L;
			Log.d("GZB","marker is checkList");
			setBottomButtonVisibility(false, false);

			showTabInfo(marker, checkList);

			return true;

		} else if (markerMap != null) {
			// Playback is stopped only when a different map marker is tapped. Tapping the selected
			// one again leaves it playing.
			if (lastselectMarker != markerMap) {
				if (!isPaused)// 当前未暂停，需要暂停
					this.stopPlay();
			}

			this.hideCurrentMarkInfoWindow();
			// 处理签到的背景
			if (currentCheckList != null && currentCheckListMarker != null) {
				selectMarkerbgcolorChange_checkList(currentCheckList, currentCheckListMarker, false);
			}
			// 处理地点的背景
			if (currentPlace != null) {
				selectMarkerbgcolorChange_place(currentPlace, false);
			}
			// selectMarkerId of 0L means no map marker is selected, so only a positive id is
			// looked up and reset to the unselected background.
			if (selectMarkerId != null && selectMarkerId > 0L) {
				selectMarkerbgcolorChange_Marker(markerHashMap.get(selectMarkerId),
						markerMapMarkerHashMap.get(selectMarkerId), false);
			}
			// 处理人员的背景
			if (currentLocation != null && currentShowingMark != null) {
				this.selectMarkerbgcolorChange(currentLocation, currentShowingMark, false);
				CircleFragment circleFragment = (CircleFragment) getActivity().getSupportFragmentManager()
						.findFragmentById(R.id.container);
				circleFragment.unSelectMember();
				this.unSelectMember();
			}

			// 处理tabInfo信息处理
			currentLocation = null;
			currentShowingMark = null;
			currentPlace = null;
			currentCheckList = null;
			currentCheckListMarker = null;
			lastselectMarker = markerMap;
			// initMapMarker compares each marker's id with this value to draw it in the selected
			// style when markers are redrawn.
			selectMarkerId = markerMap.getId();
			setBottomButtonVisibility(false, false);
			showTabInfo(marker, markerMap);

			return true;

		} else {

			if (marker.equals(boxMarker)) {
				Log.d("GZB", "box onclick");
				if (box != null) {
					Log.d("GZB", "box onclick1");
					Intent i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra("URL", box.getUrl());
					i.putExtra("title", "宝箱");
					i.putExtra("boxid", box.getId());
					startActivity(i);
					// The box opens once: it is cleared and its marker removed after the web page
					// is started.
					box = null;
					boxMarker.remove();
					boxMarker = null;

				}
			}
			else
			{
				this.setBottomButtonVisibility(true);
			}
		if (currentLocationTemp != null && currentLocationTemp.getUserId().equals(Data.getMyInfo().getId()))
			layout_navi.setVisibility(View.GONE);
		else
			layout_navi.setVisibility(View.VISIBLE);

		}
		// Returning false hands the box and unmatched markers to the map's default click handling.
		return false;
	}

	/**
	 * 响应地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		showDialog();
		// Reverse geocoding uses a 200 meter radius with the "autonavi" coordinate type. The
		// result arrives later through the OnGeocodeSearchListener callback, so the dialog stays
		// open until then.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(getString(R.string.tip_loading));
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// With no place selected, the info window belongs to a member, and currentLocation gives
		// the user to open.
		if (currentPlace == null) {
			UserOperationUtil.openFriendHome(currentLocation.getUserId(), getActivity());
		} else {
			Intent intent = new Intent(getActivity(), PlaceEditActivity.class);
			// A copy without the map marker goes into the intent, so only place data is passed as
			// the serializable extra.
			Place placeInto = new Place();
			placeInto.clonePlaceWithOutMarker(placeInto, currentPlace);
			intent.putExtra("place", placeInto);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

}
