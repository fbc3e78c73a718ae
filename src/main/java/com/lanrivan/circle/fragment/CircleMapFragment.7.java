package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.MyLocationChanged;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.MarkersUtils;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.CircleImageView;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnPOIClickListener {

	// 当前圈子和地图相关定义
	private com.lanrivan.circle.bean.Circle mCircle;
	private AMap aMap;
	private View view;
	/**
	 * Keyed by place id; holds the drawn radius circle of each place.
	 */
	private LongSparseArray<Circle> circlePlaceItem;// 休息区半径
	/**
	 * Keyed by place id; holds the centre marker of each drawn place.
	 */
	private LongSparseArray<Marker> circlePlaceMarkerItem;// 圈子设定的区域中心点
	private LongSparseArray<Place> placeItem;// 圈子设定的区域中心点
	private LongSparseArray<Marker> checkListMarkers; // 审批Marker
	private LongSparseArray<CheckList> checkLists; // 审批
	private HashMap<Long, Marker> markerMapMarkerHashMap;
	private HashMap<Long, com.lanrivan.circle.bean.Marker> markerHashMap;
	// 当前成员和以及成员历史
	private CircleMember currentCircleMember;// 当前定位和历史定位的成员
	/**
	 * Compared by reference against member markers to decide which one keeps the highlight ring.
	 */
	Marker currentShowingMark;
	private Place currentPlace;// 当前选中的限制区域
	// 底部横向View相关定义
	@ViewInject(R.id.ll_member)
	LinearLayout ll_member;// 底部横向圈子成员头像的容器
	@ViewInject(R.id.btn_needPlace)
	View btn_needPlace;
	/**
	 * Keyed by user id; rebuilt on every initMemberHorizontal call.
	 */
	private HashMap<Long, View> horizontalViewHashMap; // 当前显示的圈子的成员头像列表
	private CircleImageView lastselectCircleImageView;// 当前选中的成员头像

	private boolean doubleZoom;// 双击放大标志位
	/**
	 * Keyed by user id, one marker per member shown on the map.
	 */
	private LongSparseArray<Marker> markers;// 圈子成员Marker数组
	private LongSparseArray<MarkerOptions> markersOptions;
	/**
	 * Stays 0 until checkTheOne has run once for a single-member circle.
	 */
	private int flag;// 1.当圈子内仅有一个人的时候，只能自己可以进入，自动定位到自己的定位上

	// 实时更新坐标的定时器
	Handler handler;
	Runnable runnable;
	Handler mapHandler;
	Runnable mapRunnable2;// 定时器

	/**
	 * Plain width and height pair in pixels returned by the size helpers.
	 */
	public class Pixels {

		private int width = 0;
		private int height = 0;

		public Pixels(int w, int h) {
			setWidth(w);
			setHeight(h);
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

	public void initMemberMarker() {
		// 为普通成员添加地图中心点marker
		for (CircleMember member : mCircle.getMembers()) {
			Marker marker = markers.get(member.getUser().getId().longValue());
			// 首先判断位置信息
			if (member.getUser().getId().longValue() == Data.getMyInfo().getId().longValue()
					&& (member.getLocation() == null
							|| member.getLocation().getLatitude() == null || member
							.getLocation().getLongitude() == null)) {
				if (member.getLocation() == null) {
					member.setLocation(new Location());
				}
				member.getLocation().setUserId(member.getUser().getId());
				if (Data.getMyLocation() != null
						&& Data.getMyLocation().getLatitude() != null
						&& Data.getMyLocation().getLongitude() != null) {
					member.getLocation().setLatitude(
							Data.getMyLocation().getLatitude());
					member.getLocation().setLongitude(
							Data.getMyLocation().getLongitude());
					member.getLocation().setAddress(
							Data.getMyLocation().getAddress());
					member.getLocation().setLastTime(
							Data.getMyLocation().getLastTime());
				} else {
					member.getLocation().setLatitude(39.90865);
					member.getLocation().setLongitude(116.39751);
				}
			}

			// 位置长时间未更新的成员不显示marker
			if (isTooLongNoUpdate_24(member)) {
				continue;
			}
			// 判断marker是否已经存在，存在修改，不存在新增
			if (marker == null) {
				// 新增
				addCircleMemberMarker(member);
			} else {
				// 修改
				marker.setPosition(member.getLocation().getLatLng());

				// The icon is rebuilt from the bitmap cache only. An avatar that is not cached yet
				// shows the default image until the next refresh.
				View markerView = getLayoutInflater().inflate(
						R.layout.mapmark, null);
				ImageView iv = (ImageView) markerView.findViewById(R.id.view2);
				String avatarUrl = member.getUser().getAvatarUrl();
				if (StringUtil.isEmpty(avatarUrl)) {

					iv.setImageResource(R.drawable.ic_default_avatar);

				} else {
					Bitmap bm = App.mFBitmap.getBitmapFromCache(avatarUrl);

					if (bm != null) {
						iv.setImageBitmap(bm);
					} else {
						iv.setImageResource(R.drawable.ic_default_avatar);
					}
				}

				// The highlight ring is kept only when this marker is the one currently shown for
				// the selected member; every other refreshed marker loses it, because the view is
				// inflated fresh each time.
				if (currentCircleMember != null
						&& currentShowingMark != null
						&& member.getUser().getId() == currentCircleMember
								.getUser().getId()
						&& marker == currentShowingMark) {
					View iv1 = (View) markerView.findViewById(R.id.view1);
					iv1.setVisibility(View.VISIBLE);
					iv1.setBackgroundResource(R.drawable.bg_map_mapavatar_s);

				}
				marker.setObject(member);
				marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
				if (member.getLocation().getAddress() != null
						&& member.getLocation().getAddress().length() > 0)
					member.getLocation().getAddress();

			}
		}
	}

	@SuppressLint("NewApi")
	public void initMemberHorizontal() {
		// 为底部横向头像赋值
		ll_member.removeAllViews();
		// Cleared together with the container so the id-to-view map and the visible row stay in
		// step.
		horizontalViewHashMap.clear();
		// mCircle is reloaded here, and initMemberMarker and addCirclePlace read the value set
		// here.
		mCircle = Data.getCurrentCircle();
		if (mCircle != null) {
			Log.d("GZB", "initMemberHorizontal: members:"
					+ mCircle.getMembers().size());

			for (int i = 0; i < mCircle.getMembers().size(); i++) {
				CircleMember member = mCircle.getMembers().get(i);
				FrameLayout avatarView = (FrameLayout) getLayoutInflater(
						getArguments()).inflate(
						R.layout.member_ll_member, null, false);
				CircleImageView iv = (CircleImageView) avatarView
						.findViewById(R.id.imageView1);
				ImageView iv2 = (ImageView) avatarView
						.findViewById(R.id.imageView2);
				RelativeLayout layout = (RelativeLayout) avatarView
						.findViewById(R.id.fl_avatar);
				RelativeLayout layout1 = (RelativeLayout) avatarView
						.findViewById(R.id.relati_name);

				TextView name = (TextView) avatarView
						.findViewById(R.id.textView2);
				ImageView map_stop = (ImageView) avatarView
						.findViewById(R.id.map_stop);
				name.setVisibility(View.GONE);
				getImageSize();
				Pixels mpix2 = getMarkerSize();

				name.setText(member.getUser().getShowName());
				if (StringUtil.isEmpty(member.getUser().getAvatarUrl())) {
					iv.setImageResource(R.drawable.ic_member_avatar);
				} else {
					App.mFBitmap.display(iv, member.getUser()
							.getAvatarUrl());
				}
				// 判断位置信息是否长时间未更新，若是则显示大头针（自己除外）
				if (isTooLongNoUpdate_2(member)) {
					if (member
							.getUser()
							.getId()
							.toString()
							.equals(Data.getMyInfo().getId().toString())) {
						map_stop.setVisibility(View.GONE);
					} else
						map_stop.setVisibility(View.VISIBLE);
				}
				TextView view = (TextView) avatarView
						.findViewById(R.id.textView1);
				avatarView.setTag(member);
				// Every avatar gets this same id, so clicks cannot tell members apart by id; the
				// member travels in the tag set just above.
				avatarView.setId(Integer.MAX_VALUE);
				avatarView.setOnClickListener(this);

				RelativeLayout.LayoutParams avatarlps3 = new RelativeLayout.LayoutParams(
						mpix2.getWidth(), mpix2.getWidth());
				avatarView.setLayoutParams(avatarlps3);

				iv2.setImageResource(R.drawable.shape_oval_white);
				if (currentCircleMember != null
						&& currentCircleMember.getUser().getId()
								.equals(member.getUser().getId())) {
					iv2.setImageResource(R.drawable.shape_oval_yellow);
					lastselectCircleImageView = iv;
				}
				horizontalViewHashMap.put(member.getUser().getId(), avatarView);
				ll_member.addView(avatarView);
			}
			// Runs checkTheOne only while flag is still 0, so a one-member circle triggers it
			// once, not on every refresh.
			if (mCircle.getMembers().size() == 1 && flag == 0) {
				checkTheOne();
				flag++;
			}

		}
	}

	/**
	 * 获取头像大小
	 */
	public Pixels getMarkerSize() {
		int mCircleMemberMarkerWidth;
		int mCircleMemberMarkerHeight;

		double mapSize;
		double s;
		double phoneWidth = DeviceUtil.getPhoneWidhtPx();
		double phoneHeight = DeviceUtil.getPhoneHeightPx();
		mapSize = (phoneWidth < phoneHeight ? phoneWidth : phoneHeight);

		s = mapSize / 5.7;
		mCircleMemberMarkerWidth = (int) s;
		// The quarter is integer division, so it truncates before widening to double. Example: a
		// 1080x1920 screen gives min 1080, 1080 / 5.7 = 189.47, so width 189; 189 / 4 = 47, so
		// height 236.
		s = mCircleMemberMarkerWidth / 4;
		mCircleMemberMarkerHeight = (int) (mCircleMemberMarkerWidth + s);
		return new Pixels(mCircleMemberMarkerWidth, mCircleMemberMarkerHeight);

	}

	/**
	 * 获取头像里面Image大小
	 */
	public Pixels getImageSize() {
		int mCircleMemberMarkerWidth;
		int mCircleMemberMarkerHeight;

		double mapSize;
		double s;
		double phoneWidth = DeviceUtil.getPhoneWidhtPx();
		double phoneHeight = DeviceUtil.getPhoneHeightPx();
		mapSize = (phoneWidth < phoneHeight ? phoneWidth : phoneHeight);

		s = mapSize / 5.7;
		mCircleMemberMarkerWidth = (int) s;
		mCircleMemberMarkerHeight = (int) (mCircleMemberMarkerWidth);

		return new Pixels(mCircleMemberMarkerWidth, mCircleMemberMarkerHeight);

	}

	public void initMemberPlace(List<Place> circlePlaceList) {
		// A null or empty list leaves the drawn places, placeItem and the button as they are.
		if (circlePlaceList != null && circlePlaceList.size() > 0) {
			btn_needPlace.setVisibility(View.GONE);
			Log.d("initMemberPlace IM", "CirclePlaceList:"
					+ circlePlaceList.size());

			placeItem.clear();
			for (Place place : circlePlaceList) {
				addCirclePlace(place);
				placeItem.put(place.getId(), place);
			}
		}
	}

	public void refreshPlaces(List<Place> CirclePlaceList) {
		if (CirclePlaceList != null && CirclePlaceList.size() >= 0) {
			Log.d("refreshPlaces IM", "CirclePlaceList:"
					+ CirclePlaceList.size());
			// 删除原有休息区
			for (int i = 0; i < circlePlaceItem.size(); i++) {
				Circle mapCircle = circlePlaceItem.valueAt(i);
				mapCircle.remove();
			}
			for (int i = 0; i < circlePlaceMarkerItem.size(); i++) {
				Marker marker = circlePlaceMarkerItem.valueAt(i);
				marker.remove();
			}
			circlePlaceItem.clear();
			circlePlaceMarkerItem.clear();
			// 重新 设置新的休息区
			for (Place place : CirclePlaceList) {
				addCirclePlace(place);
			}
		}
	}

	public void refreshMemberHorizontal() {
		initMemberHorizontal();
	}

	/**
	 * 在地图上添加marker
	 */
	private void addCircleMemberMarker(CircleMember member) {
		if (aMap != null && member != null && member.getLocation() != null) {
			Location location = member.getLocation();
			View markerView = getLayoutInflater().inflate(R.layout.mapmark,
					null);
			ImageView iv = (ImageView) markerView.findViewById(R.id.view2);
			String avatarUrl = member.getUser().getAvatarUrl();
			if (StringUtil.isEmpty(avatarUrl)) {
				iv.setImageResource(R.drawable.ic_default_avatar);
			} else {
				Bitmap bm = App.mFBitmap.getBitmapFromCache(avatarUrl);
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else {
					iv.setImageResource(R.drawable.ic_default_avatar);
				}
			}

			// Other members without coordinates get no marker. For your own entry the values are
			// copied from Data.getMyLocation(), which must be non-null here; there is no fixed
			// fallback as in initMemberMarker.
			if (location.getLatitude() == null
					|| location.getLongitude() == null) {
				if (member.getUser().getId().longValue() != Data.getMyInfo().getId().longValue()) {
					return;
				}
				location.setUserId(member.getUser().getId());
				location.setLatitude(Data.getMyLocation().getLatitude());
				location.setLongitude(Data.getMyLocation().getLongitude());
				location.setAddress(Data.getMyLocation().getAddress());
				location.setLastTime(Data.getMyLocation().getLastTime());
				member.setLocation(location);
			}

			if (location.getAddress() != null
					&& location.getAddress().length() > 0)
				location.getAddress();

			LatLng latLng2 = new LatLng(location.getLatitude().doubleValue(),
					location.getLongitude().doubleValue());

			MarkerOptions markerOption = new MarkerOptions();

			markerOption.icon(BitmapDescriptorFactory.fromView(markerView)); // 设置自定义marker图标。

			Marker marker = aMap.addMarker(markerOption.period(10)
					.draggable(false).position(latLng2));
			marker.setObject(member);

			// Both maps are keyed by user id, so a later add for the same user overwrites the
			// stored marker and options.
			markers.put(member.getUser().getId(), marker);
			markersOptions.put(member.getUser().getId(), markerOption);
		}
	}

	/**
	 * 在地图上添加Place
	 */

	private void addCirclePlace(Place place) {
		// Without a map or a network connection the place is neither drawn nor recorded in
		// circlePlaceItem or circlePlaceMarkerItem.
		if (aMap != null && AndroidUtil.checkNetwork()) {

			// Any circle and centre marker already drawn for this place id are removed first, so a
			// repeated add replaces the overlay instead of stacking a second one.
			Circle cPlace = circlePlaceItem.get(place.getId().longValue());
			if (circlePlaceItem.get(place.getId().longValue()) != null) {
				cPlace.remove();
			}
			if (circlePlaceMarkerItem.get(place.getId().longValue()) != null) {
				circlePlaceMarkerItem.get(place.getId().longValue()).remove();
			}
			// 添加地图休息区半径
			CircleOptions circleOptions = new CircleOptions();// 在地图上画一个圆形
			circleOptions
					.center(place.getLatlng())
					.radius(place.getRadius().intValue())
					.fillColor(getResources().getColor(R.color.place__circle))
					.strokeColor(
							getResources().getColor(R.color.place__circle_borad))
					.strokeWidth(
							getResources().getDimension(
									R.dimen.place_stroke_width));

			circlePlaceItem.put(place.getId(), aMap.addCircle(circleOptions));// 画布上加上这个圆
			// 添加休息区中心点移动点
			MarkerOptions markerOption = new MarkerOptions();
			int markerIcon = 0;
			// Type 1 and any unknown type share the home icon.
			if (mCircle != null && mCircle.getType() != null)
				switch (mCircle.getType()) {
				case 1:
					markerIcon = R.drawable.ic_map_circle_home;
					break;
				// 情侣圈
				case 2:
					markerIcon = R.drawable.ic_map_circle_love;
					break;
				// 朋友圈
				case 3:
					markerIcon = R.drawable.ic_map_circle_friend;
					break;
				default:
					markerIcon = R.drawable.ic_map_circle_home;
					break;
				}
			markerOption.icon(BitmapDescriptorFactory.fromResource(markerIcon)); // 设置自定义marker图标。
			place.setMarker(aMap.addMarker(markerOption.period(10)
					.draggable(false).perspective(true)
					.position(place.getLatlng())));
			// The selected place is swapped for this newly drawn Place with the same id, so later
			// selection changes act on the marker just created.
			if (currentPlace != null
					&& currentPlace.getId().longValue() == place.getId().longValue()) {
				this.currentPlace = place;
			}
			circlePlaceMarkerItem.put(place.getId(), place.getMarker());

		}
	}

	/**
	 * 根据选中状态替换成员marker背景
	 * 
	 * @param circleMemberLocation
	 *            成员位置
	 * @param marker
	 *            成员marker
	 * @param selected
	 *            是否选中
	 */
	private void selectMarkerbgcolorChange(Location circleMemberLocation,
			Marker marker, boolean selected) {
		if (aMap != null && circleMemberLocation.getLatitude() != null
				&& circleMemberLocation.getLongitude() != null) {
			CircleMember member = mCircle.getMember(circleMemberLocation
					.getUserId());
			View markerView = getLayoutInflater().inflate(R.layout.mapmark,
					null);
			ImageView iv = (ImageView) markerView.findViewById(R.id.view2);
			View iv1 = (View) markerView.findViewById(R.id.view1);
			if (selected) {
				iv1.setVisibility(View.VISIBLE);
				iv1.setBackgroundResource(R.drawable.bg_map_mapavatar_s);

			} else {
				iv1.setVisibility(View.VISIBLE);
				iv1.setBackgroundResource(R.drawable.bg_map_mapavatar_f);

			}
			String avatarUrl = member.getUser().getAvatarUrl();
			if (StringUtil.isEmpty(avatarUrl)) {

				iv.setImageResource(R.drawable.ic_default_avatar);

			} else {
				Bitmap bm = App.mFBitmap.getBitmapFromCache(avatarUrl);
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else {
					iv.setImageResource(R.drawable.ic_default_avatar);
				}
			}

			marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
			aMap.getMapScreenMarkers();
		}
	}

	// 给 marker 改变颜色
	private void selectMarkerbgcolorChange_Marker(
			com.lanrivan.circle.bean.Marker markerMap, Marker marker,
			boolean selected) {
		if (aMap != null && markerMap != null) {
			View markerView = getLayoutInflater().inflate(
					R.layout.mapmark_marker, null);
			View marker_bg = (View) markerView.findViewById(R.id.marker_bg);
			ImageView marker_icon = (ImageView) markerView
					.findViewById(R.id.marker_icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) marker_icon.getLayoutParams();
			// When selected, the background shows and the icon takes its natural size; when not,
			// the icon is forced to marker_size.
			if (selected) {
				marker_bg.setVisibility(View.VISIBLE);
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				marker_icon.setLayoutParams(lp);
			} else {
				marker_bg.setVisibility(View.GONE);
				lp.width = (int) getResources().getDimension(R.dimen.marker_size);
				lp.height = (int)getResources().getDimension(R.dimen.marker_size);
				marker_icon.setLayoutParams(lp);
			}

			int resId = MarkersUtils.getMarker(markerMap.getType());
			marker_icon.setImageResource(resId);
			marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
			aMap.getMapScreenMarkers();
		}
	}

	// 给 check_list 改变颜色
	private void selectMarkerbgcolorChange_checkList(CheckList checkList,
			Marker marker, boolean selected) {
		if (checkList != null && marker != null) {
			View markerView = getLayoutInflater().inflate(
					R.layout.checklist_marker, null);
			View marker_bg = (View) markerView.findViewById(R.id.marker_bg);
			ImageView marker_icon = (ImageView) markerView
					.findViewById(R.id.marker_icon);
			// Levels 10, 20, 30 and 40 choose red, yellow, green and purple; any other level falls
			// back to red like 10.
			switch (checkList.getLevel()) {
			case 10:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_red);
				break;
			case 20:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_yel);
				break;
			case 30:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_green);
				break;
			case 40:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_pur);
				break;
			default:
				marker_icon.setImageResource(R.drawable.bg_list_banknote_red);
				break;
			}

			if (selected) {
				marker_bg.setVisibility(View.VISIBLE);
			} else {
				marker_bg.setVisibility(View.GONE);
			}

			marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
			aMap.getMapScreenMarkers();
		}
	}

	/**
	 * 根据选中状态替换Place颜色
	 * 
	 * @param place
	 *            区域
	 * @param selected
	 *            是否选中
	 */
	private void selectMarkerbgcolorChange_place(Place place, boolean selected) {
		if (place != null) {
			// Expects the place to already be drawn; the old circle is removed and redrawn with
			// the selected or normal colours, and the map entry is overwritten.
			circlePlaceItem.get(place.getId().longValue()).remove();
			// 添加地图休息区半径
			CircleOptions circleOptions = new CircleOptions();// 在地图上画一个圆形
			circleOptions
					.center(place.getLatlng())
					.radius(place.getRadius().intValue())
					.strokeWidth(
							getResources().getDimension(
									R.dimen.place_stroke_width));
			if (selected) {
				circleOptions.fillColor(
						getResources().getColor(R.color.place__circle_select))
						.strokeColor(
								getResources().getColor(
										R.color.place__circle_borad_select));
			} else {
				circleOptions.fillColor(
						getResources().getColor(R.color.place__circle))
						.strokeColor(
								getResources().getColor(
										R.color.place__circle_borad));
			}

			circlePlaceItem.put(place.getId(), aMap.addCircle(circleOptions));// 画布上加上这个圆
		}
	}

	/**
	 * 通过Marker取ID
	 */
	private Long getUserIdByMarker(Marker marker) {
		Long id = null;
		// Linear scan; the first marker equal to the given one decides. Returns null when the
		// marker is not a member marker.
		for (int i = 0; i < markers.size(); i++) {
			Marker m = markers.valueAt(i);
			if (m.equals(marker)) {
				id = markers.keyAt(i);
				break;
			}
		}
		return id;
	}

	/**
	 * 通过Marker取Place
	 */
	private Place getPlaceByMarker(Marker marker) {
		Place place = null;
		Data.getCurrentCircle();
		Long id = 0L;
		// There is no break, so if one marker appears under several ids the last id wins. The id
		// stays 0 when nothing matches, and the guard below then returns null.
		for (int i = 0; i < circlePlaceMarkerItem.size(); i++) {
			Marker m = circlePlaceMarkerItem.valueAt(i);
			if (marker.equals(m)) {
				id = circlePlaceMarkerItem.keyAt(i);
			}
		}

		if (id > 0 && placeItem.size() > 0) {
			place = placeItem.get(id);
		}
		return place;
	}

	/**
	 * 通过Marker取CheckList
	 */
	private CheckList getCheckListByMarker(Marker marker) {
		Data.getCurrentCircle();
		Long id = 0L;
		for (int i = 0; i < checkListMarkers.size(); i++) {
			Marker m = checkListMarkers.valueAt(i);
			if (marker.equals(m)) {
				id = checkListMarkers.keyAt(i);
			}
		}

		CheckList checkList = null;
		if (id > 0 && checkLists.size() > 0) {
			checkList = checkLists.get(id);
		}
		return checkList;
	}

	/**
	 * 通过位置信息中的用户ID取member
	 * 
	 * @param location
	 *            成员位置
	 */
	private CircleMember getCircleMemberByMarker(Location location) {
		CircleMember circleMember = null;

		com.lanrivan.circle.bean.Circle curCircle = Data.getCurrentCircle();
		// Returns null when the circle has no member locations at all, even if a member with this
		// user id exists.
		if (location != null && curCircle != null
				&& curCircle.getMembers() != null
				&& curCircle.getMembersLocation() != null
				&& curCircle.getMembersLocation().size() > 0) {
			List<CircleMember> list = curCircle.getMembers();
			for (CircleMember member : list) {
				if (member != null
						&& member.getUser().getId()
								.equals(location.getUserId())) {
					circleMember = member;
					break;
				}
			}
		}

		return circleMember;
	}

	/**
	 * 通过地图Marker取对应的标记数据
	 */
	private com.lanrivan.circle.bean.Marker getMapMarkerByMarker(Marker marker) {
		// Assumes both maps share the same ids: the id found for the map marker is looked up in
		// markerHashMap.
		if (markerMapMarkerHashMap != null) {
			Iterator<Map.Entry<Long, Marker>> iter = markerMapMarkerHashMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, Marker> entry = iter.next();
				Long marker_id = entry.getKey();
				Marker val = entry.getValue();
				if (val.equals(marker)) {
					return markerHashMap.get(marker_id);
				}
			}
		}
		return null;
	}

	/**
	 * 开启定时器
	 */
	public void startUpHander() {
		// Pending runs are removed first, so repeated starts never queue a second run. A delay of
		// 0 runs on the next loop pass, and only when the circle has an id.
		handler.removeCallbacks(runnable);
		if (mCircle != null && mCircle.getId() != null) {
			handler.postDelayed(runnable, 0);
		}

	}

	/**
	 * 停止定时器
	 */
	public void stopUpHander() {
		handler.removeCallbacks(runnable);
	}

	/**
	 * 开启跳转定时器
	 */
	public void startMapJumpHander() {

		mapHandler.postDelayed(mapRunnable2, 0);

	}

	/**
	 * 当地址改变后的处理
	 */
	public void onEvent(MyLocationChanged event) {
		// 当前圈子开启位置共享即自动移动
		if (mCircle.getOption().shareLocation()) {
			// The own marker is looked up by your user id and moved to the latest own location.
			Marker marker = markers.get(Data.getMyInfo().getId().longValue());
			marker.setPosition(Data.getMyLocation().getLatLng());
		}

	}

	/**
	 * Returns half the screen height multiplied by density. Example: 1920 px at density 3 gives
	 * 2880.
	 */
	public double getscreenCenterPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		float xdpi = screenWidth * density;
		float ydpi = screenHeight * density;
		double mcircle = (ydpi) / 2;
		return mcircle;
	}

	public void setDoubleZoom(boolean doubleZoom) {
		this.doubleZoom = doubleZoom;
	}

}
