package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.MarkersUtils;

/**
 * 导航：在地图上显示我的位置和目标（type 1 成员、2 标点、3 地点、4 签到，坐标 latitude/longitude），以及两者的直线距离。
 */
public class NaviActivity extends BaseActivity implements LocationSource, AMapLocationListener {

	private static final String[] TITLES = { "导航", "导航到成员", "导航到标点", "导航到地点", "导航到签到" };

	private MapView mapView;
	private AMap aMap;
	private TextView tvDistance;
	private LatLng target;
	private Marker myMarker;
	private AMapLocationClient locationClient;
	private LocationSource.OnLocationChangedListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi);
		setShowBack(true);
		int type = getIntent().getIntExtra("type", 0);
		setTitle(TITLES[type >= 1 && type <= 4 ? type : 0]);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		target = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
		// 标点用它自己的图标，其他目标用默认的标记图
		aMap.addMarker(new MarkerOptions().position(target).anchor(0.5f, 1f)
				.icon(BitmapDescriptorFactory.fromResource(MarkersUtils.getMarker(getIntent().getStringExtra("marker_type")))));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 16));
		Location myLocation = Data.getMyLocation();
		if (myLocation != null && myLocation.getLatLng() != null) {
			showMyPosition(myLocation.getLatLng());
		}
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	/** 我的位置标记移到这里，镜头包含我和目标，显示直线距离 */
	private void showMyPosition(LatLng my) {
		if (myMarker == null) {
			myMarker = aMap.addMarker(new MarkerOptions().position(my).anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
		} else {
			myMarker.setPosition(my);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(my, my).including(target), 100));
		float distance = AMapUtils.calculateLineDistance(my, target);
		tvDistance.setText(distance < 1000 ? String.format("距离目标 %d 米", Math.round(distance))
				: String.format("距离目标 %.1f 公里", distance / 1000));
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationClient.setLocationOption(new AMapLocationClientOption().setInterval(2000));
			locationClient.setLocationListener(this);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (mListener == null || aMapLocation == null || aMapLocation.getErrorCode() != 0) {
			return;
		}
		mListener.onLocationChanged(aMapLocation);
		showMyPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
