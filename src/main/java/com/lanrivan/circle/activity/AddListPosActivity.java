/*
 * Lets the user pick a spot on a map and save it as a named, coloured list in the current circle.
 * The marker is pinned to the camera centre: every camera move repositions it, and each finished
 * move sends an asynchronous reverse-geocode whose result fills `location` and the address label.
 * The `step` field drives a two-page flow in one screen. On page 0 the menu button reveals the
 * name page. On page 1 it builds a `CheckListFactory` from the name, the colour `level`, the
 * circle id and `location`, and submits it. On success the new list is added to the in-memory
 * circle, two EventBus events are posted, and the main activity is started.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CheckListFactory;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.BackMapCamera;
import com.lanrivan.circle.event.CheckListChange;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class AddListPosActivity extends BaseActivity implements
		AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, LocationSource,
		AMapLocationListener, View.OnClickListener {

	Context context;
	@ViewInject(R.id.list_name_reset)
	ImageView list_name_reset;
	@ViewInject(R.id.list_name)
	EditText listname;
	private Marker marker;
	private GeocodeSearch geocoderSearch;
	private LatLng latLng;
	@ViewInject(R.id.addressname)
	TextView addressName;
	/**
	 * Stays null until the first successful reverse-geocode. After that the same object is
	 * overwritten by each later result, and it is attached to the list only when non-null.
	 */
	Location location;

	@ViewInject(R.id.layout_name)
	View layou_name;
	MenuItem menuItem;
	@ViewInject(R.id.v_color1)
	View color1;
	@ViewInject(R.id.v_color2)
	View color2;
	@ViewInject(R.id.v_color3)
	View color3;
	@ViewInject(R.id.v_color4)
	View color4;
	/**
	 * Page index: 0 shows the map page and 1 shows the name page. The menu and home handlers read
	 * it and switch it.
	 */
	private int step = 0;
	/**
	 * Level sent with the list; the colour buttons set it: color1 30, color2 20, color3 40, color4
	 * 10. The starting value 10 matches the red icon that `setUpMap` gives the marker.
	 */
	private int level = 10;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_list_pos);
		ViewUtils.inject(this);
		context = this;
		mapView = (MapView) findViewById(R.id.mapview);
		// The saved bundle is forwarded to the `MapView` before `init` calls `getMap`. The same
		// forwarding is done for resume, pause, save and destroy below.
		mapView.onCreate(savedInstanceState);
		listname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Trims before testing, so text made only of spaces still shows the "empty" reset
				// icon.
				if (listname.getText().toString().trim().length() == 0) {
					list_name_reset
							.setImageResource(R.drawable.ic_place_input_close_f);
				} else {
					list_name_reset
							.setImageResource(R.drawable.ic_place_input_close_s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Runs after injection and after `mapView` is assigned, because `init` reads both.
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		myLocation = (ImageView) findViewById(R.id.myLocation);
		myLocation.setOnClickListener(this);
		// 设置标题为当前圈子的名字
		getSupportActionBar().setTitle(Data.getCurrentCircle().getName());
		setSwipeBackEnable(false);
		// The null check means `setUpMap` runs at most once for this activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	@ViewInject(R.id.layout_map)
	View layout_map;

	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_xs));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_s));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_m));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_l));

		// The marker is created without a position; `onCameraChange` supplies one. An anchor of
		// 0.5/0.5 centres the icon on that coordinate.
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).period(30));
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_red));

		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);

		if (Data.getMyLocation() != null
				&& Data.getMyLocation().getLatLng() != null) {
			// Flies to the stored location at zoom 19 with a 45° tilt over 1000 ms. With no stored
			// location, the camera is left where the map puts it.
			aMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(
							Data.getMyLocation().getLatLng(), 19, 45, 0)),
					1000, null);
		}
		aMap.setOnCameraChangeListener(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Updating on every intermediate frame keeps the marker visually fixed at the screen
		// centre while the map slides under it.
		marker.setPosition(cameraPosition.target);// 跟随镜头中心点移动

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Only the final position of a move is geocoded, so dragging does not start a query for
		// each frame.
		latLng = cameraPosition.target;
		getAddress(latLng);// 当地图移动完成后获取此位置对应的地址

	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLng latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
				latLonPoint.latitude, latLonPoint.longitude), 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// GeocodeSearch.AMAP表示是国测局坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 is success. The saved coordinates are read from the marker's position when the
		// callback runs, alongside the returned address.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				if (location == null) {
					location = new Location();
				}

				location.setAddress(result.getRegeocodeAddress()
						.getFormatAddress());
				location.setLatitude(marker.getPosition().latitude);
				location.setLongitude(marker.getPosition().longitude);
				addressName.setText(result.getRegeocodeAddress()
						.getFormatAddress());
			} else {
				TipUtil.show(R.string.no_result);// 抱歉，未发现结果
			}
		} else if (rCode == 27) {
			TipUtil.show(R.string.error_network);// 搜索失败,请检查网络连接！
		} else if (rCode == 32) {
			TipUtil.show(R.string.error_key);// key验证无效！
		} else {
			// Any other code is appended to the generic error text. For example, code 33 shows
			// that message followed by "33".
			TipUtil.show(getString(R.string.error_other) + rCode);
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_list_map, menu);
		// The item is kept so the page switches can retitle it between "下一步" (page 0) and "完成"
		// (page 1).
		menuItem = menu.findItem(R.id.add_list_map);
		menuItem.setTitle("下一步");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_list_map) {
			// Page 0 → 1: hide the map, show the name field, focus it, and open the keyboard.
			if (step == 0) {
				layout_map.setVisibility(View.GONE);
				layou_name.setVisibility(View.VISIBLE);
				menuItem.setTitle("完成");
				listname.requestFocus();

				showSoftInputDelay(listname);
				step = 1;
			} else if (step == 1) {
				// Page 1 submits only when the marker has a position and the name is non-empty.
				// Otherwise the user stays on the name page.
				if (marker == null || marker.getPosition() == null) {
					return super.onOptionsItemSelected(item);
				} else if (StringUtil.isEmpty(listname.getText().toString())) {
					TipUtil.show("请输出便签的名称");
					listname.requestFocus();
					return super.onOptionsItemSelected(item);
				}
				setDetailToList();
			}
		}
		// Home on page 1 returns to the map page instead of closing, and returns true so the event
		// is consumed. On page 0 it closes the activity.
		if (item.getItemId() == android.R.id.home) {
			if (step == 0) {
				finish();
			} else if (step == 1) {
				step = 0;
				// Uses the focused view's window token to hide the keyboard opened when page 1 was
				// shown.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				layout_map.setVisibility(View.VISIBLE);
				layou_name.setVisibility(View.GONE);
				menuItem.setTitle("下一步");
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {

	}

	@Override
	public void deactivate() {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {

	}

	private ImageView myLocation;

	private LocationSource.OnLocationChangedListener mListener;

	private AMap aMap;

	private MapView mapView;

	@Override
	@OnClick(value = { R.id.list_name_reset, R.id.v_color1, R.id.v_color2,
			R.id.v_color3, R.id.v_color4, })
	public void onClick(View v) {
		switch (v.getId()) {
		// This button's listener is set by hand in `init`, not through the annotation. It
		// re-centres at the same zoom and tilt as `setUpMap`.
		case R.id.myLocation:
			if (aMap != null && Data.getMyLocation() != null
					&& Data.getMyLocation().getLatLng() != null) {
				aMap.animateCamera(
						CameraUpdateFactory.newCameraPosition(new CameraPosition(
								Data.getMyLocation().getLatLng(), 19, 45, 0)),
						1000, null);
			}
			break;
		case R.id.list_name_reset:

			listname.setText("");

			break;
		// Each colour button swaps the marker icon and sets the matching `level`.
		case R.id.v_color1:
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_green));
			level = 30;
			break;
		case R.id.v_color2:
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_yel));
			level = 20;
			break;
		case R.id.v_color3:
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_pur));
			level = 40;
			break;
		case R.id.v_color4:
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_red));
			level = 10;
			break;
		// Any other id falls back to the red icon and level 10, the same as color4.
		default:
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_list_banknote_red));
			level = 10;
			break;
		}
	}

	private void setDetailToList() {
		// Unlike the caller, this test does not trim, so a name of spaces passes here.
		if (listname.getText().toString().isEmpty()) {
			TipUtil.show("内容不能为空");
		} else {
			CheckListFactory checkList = new CheckListFactory();

			checkList.setTitle(listname.getText().toString());

			// The date is the device time at the moment of submission.
			checkList.setDate(new Date());
			checkList.setLevel(level);
			checkList.setCircleId(Data.getCurrentCircleId());
			// The list goes out without a location if no geocode result has arrived yet.
			if (location != null) {
				checkList.setLocation(location);
			}
			addCheckList(checkList);
		}

	}

	private void addCheckList(CheckListFactory checkListFactory) {
		// Asynchronous: the user stays on the name page until one of the callbacks runs.
		CheckListAPI.addCheckList(checkListFactory,
				new Callback<CheckList>() {
					@Override
					public void onSuccess(CheckList data) {
						// The returned list is added to the in-memory circle before the events are
						// posted, so subscribers that read the circle already see it. The "added"
						// and -1 arguments are passed to `CheckListChange` as they stand.
						Data.getCurrentCircle().getSchedules().add(data);
						EventBus.getDefault().post(
								new CheckListChange(data, "added", -1));
						// Carries the saved list's coordinates for whoever moves the main map's
						// camera. This screen then opens the main activity and finishes.
						EventBus.getDefault().post(
								new BackMapCamera(data.getLatitude(), data
										.getLongitude()));
						IntentOperationUtil.startMainActivity(context);
						finish();
					}

					@Override
					public void onFailure(String code, String message) {
						// On failure only the server message is shown. The form stays filled, so
						// the user can retry.
						TipUtil.show(message);
					}
				});
	}

}
