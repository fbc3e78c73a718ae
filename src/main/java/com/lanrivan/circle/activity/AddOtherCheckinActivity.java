/*
 * Posts a check-in for the current circle, with an optional text, from a map showing the user's
 * position. Map gestures are off, so the camera moves only from code: the initial placement, the
 * my-location button and the text button. A marker follows the camera centre unless `latLngMarker`
 * pins it. Each finished camera move reverse-geocodes the relevant point into `tv_loaction`.
 * `getMapLatLng` turns screen rows into the coordinates `latLngUp` and `latLngDown`. It needs the
 * map's height and projection, so it first runs in `onMapLoaded`, and the text button uses its
 * `latLngDown` value.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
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
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddOtherCheckinActivity extends BaseActivity implements
		AMap.OnMapLoadedListener, AMap.OnCameraChangeListener,
		View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
	@ViewInject(R.id.map)
	MapView mapView;
	private AMap aMap;
	private Marker marker;// 位置
	private Context context;
	private LatLng latLng;
	MenuItem menuItem;
	@ViewInject(R.id.tv_loaction)
	TextView tv_loaction;
	@ViewInject(R.id.markers_vPager)
	WrapContentHeightViewPager markers_vPager;
	@ViewInject(R.id.layout_text)
	View layout_text;
	@ViewInject(R.id.checkin_text)
	EditText checkin_text;
	private String iconType = "marker_23";
	/**
	 * A null value means the marker follows the camera centre. A non-null value pins the marker to
	 * that coordinate. It is cleared at the end of the next finished camera move.
	 */
	private LatLng latLngMarker;
	private LatLng latLngUp;
	/**
	 * Null until `getMapLatLng` first runs after the map loads. It is recomputed after each
	 * unpinned camera move.
	 */
	private LatLng latLngDown;
	@ViewInject(R.id.transport_map)
	View transport_map;
	private GeocodeSearch geocoderSearch;
	long curTime = 0;
	@ViewInject(R.id.text_line)
	ImageView text_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_othercheckin);
		ViewUtils.inject(this);
		context = this;
		String title_s = getResources().getString(R.string.action_addcheckin);
		setTitle(title_s);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapLoadedListener(this);
		// With gestures off, only the my-location button and the text button move the camera.
		aMap.getUiSettings().setAllGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		if (Data.getMyLocation() != null
				&& Data.getMyLocation().getLatitude() != null
				&& Data.getMyLocation().getLongitude() != null) {
			latLng = new LatLng(Data.getMyLocation().getLatitude(), Data
					.getMyLocation().getLongitude());
			if (latLng != null) {
				// Zoom 16 with no tilt. The marker is then placed at the same coordinate.
				aMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(Data
								.getMyLocation().getLatLng(), 16, 0, 0)));
				initCenterMarker(latLng);
			}
		} else {
			// With no stored location, the marker starts at the map's default camera target.
			latLng = aMap.getCameraPosition().target;
			initCenterMarker(latLng);
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_map_tab_line);
		// Tiles the line bitmap across the device width in pixels.
		text_line.setImageBitmap(AndroidUtil.createRepeater(
				DeviceUtil.getPhoneWidhtPx(), bitmap));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		// Waits until the map has loaded so that `mapView.getHeight()` and the projection describe
		// the laid-out map.
		getMapLatLng();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		LatLng latLngNow = cameraPosition.target;// 当前位置
		changeCenterMarker(latLngNow);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLng latLngNow = cameraPosition.target;// 当前位置
		changeCenterMarker(latLngNow);
		// When unpinned, it recomputes the up and down points and geocodes the camera target. When
		// pinned, it geocodes the pinned coordinate instead of the shifted camera target.
		if (latLngMarker == null) {
			getMapLatLng();
		} else {
			latLngNow = latLngMarker;
		}
		latLngMarker = null;
		getAddress(latLngNow);
	}

	// 根据坐标在地图上添加一个默认的marker
	private void initCenterMarker(LatLng latLng) { // 地图中心屏幕
		// Period, draggable and perspective are passed to the AMap marker options as given.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions
				.position(latLng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_history_sign)).period(10)
				.draggable(false).perspective(true);
		marker = aMap.addMarker(markerOptions);// 添加默认地图中心标记
	}

	// 跟踪屏幕坐标变化，重新绘制marker
	private void changeCenterMarker(LatLng latLng) {
		if (marker != null) {
			if (latLngMarker == null) {
				marker.setPosition(latLng);// 跟随镜头中心点移动
			} else {
				marker.setPosition(latLngMarker);// 固定marker位置，下面的view跟随其移动
			}
		}
	}

	// 点击事件处理
	@Override
	@OnClick(value = { R.id.myLocation, R.id.img_set_text, R.id.tv_loaction })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myLocation:
			if (Data.getMyLocation() == null
					|| Data.getMyLocation().getLatitude() == null
					|| Data.getMyLocation().getLongitude() == null) {
				break;
			}
			// Keeps the current zoom and resets the tilt to 0.
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(Data.getMyLocation()
							.getLatLng(), aMap.getCameraPosition().zoom, 0, 0)));
			break;
		case R.id.img_set_text:
			// The centre is pinned before the camera moves. Re-centring on `latLngDown` then
			// scrolls the map up, while the marker stays on the pinned coordinate.
			latLngMarker = aMap.getCameraPosition().target;
			layout_text.setVisibility(View.VISIBLE);
			// Returning true consumes every touch on the text layout, so touches do not reach the
			// map beneath it.
			layout_text.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latLngDown, aMap
							.getCameraPosition().zoom, 0, 0)));
			// Moves the marker to the pinned point right away rather than waiting for the camera
			// callbacks.
			changeCenterMarker(latLngMarker);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_marker, menu);
		menuItem = menu.findItem(R.id.action_settings_save);
		menuItem.setTitle("完成");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_settings_save:
			// Disabled to block a second submit while the request is pending. Only the failure
			// callback re-enables it.
			item.setEnabled(false);
			List<Long> circleIdList = new ArrayList<Long>();
			circleIdList.add(Data.getCurrentCircleId());
			String content = checkin_text.getText().toString();
			// An empty text falls back to the default check-in word "签到".
			if (StringUtil.isEmpty(content)) {
				content = "签到";
			}
			NewsAPI.createNews(circleIdList, 4, 0, content,
					null,new Callback<Behavior>() {

				@Override
				public void onSuccess(Behavior data) {
					TipUtil.show("签到成功");
					finish();
				}

				@Override
				public void onFailure(String code, String message) {
					TipUtil.show(message);
					item.setEnabled(true);
				}
			});
			// falls through to default
		default:
			// Also reached after the save case. The superclass result is then returned for that
			// item as well.
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	// 根据地图高度计算上下两处位置对应的经纬度
	private void getMapLatLng() {
		Projection projection = aMap.getProjection();
		int phoneHeight = mapView.getHeight();// 地图主体高度
		Point point = projection.toScreenLocation(aMap.getCameraPosition().target);
		// Example: a map height of 900 and an action bar of 100 give an up row of 900/3/2 + 100 =
		// 250. The down row is 900*2/3 + 150 + 100 = 850. Both rows use the centre's x.
		Point pointUp = new Point(point.x, phoneHeight/3/2+AndroidUtil.getActionBarHeight(this));
		Point pointDown = new Point(point.x, phoneHeight*2/3 + phoneHeight / 3/2 +AndroidUtil.getActionBarHeight(this) );
		latLngUp = projection.fromScreenLocation(pointUp);
		latLngDown = projection.fromScreenLocation(pointDown);
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Same code handling as the list screen, but here a success only updates the address text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				tv_loaction
						.setText(result.getRegeocodeAddress().getFormatAddress());
			} else {
				TipUtil.show(R.string.no_result);// 抱歉，未发现结果
			}
		} else if (rCode == 27) {
			TipUtil.show(R.string.error_network);// 搜索失败,请检查网络连接！
		} else if (rCode == 32) {
			TipUtil.show(R.string.error_key);// key验证无效！
		} else {
			TipUtil.show(getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLng latLng) {
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
         // Asynchronous; the result is delivered to `onRegeocodeSearched`.
         geocoderSearch.getFromLocationAsyn(query);
    }

}
