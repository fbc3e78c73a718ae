/*
 * Shows one AMap map inside a fragment in one of three modes, chosen in setUpMap: a behavior's
 * avatar marker at a given point, a place drawn as a circle with a circle-type marker and locked
 * gestures, or the user's stored location with a marker. The static factory methods write the mode
 * data into static fields before the fragment is built, and setUpMap reads them when the view is
 * created. So the last factory call decides what any fragment whose view is created afterwards
 * shows. The map, marker and circle are static too, which lets setmPlace and getaMap reach the map
 * from other classes without holding the fragment.
 */
package com.lanrivan.circle.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.TipUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AMapFragment extends Fragment implements AMapLocationListener {
    private MapView mapView;
    /**
     * Shared by every instance; holds the map that last ran setUpMap, or null once the fragment
     * owning it is destroyed.
     */
    private static AMap aMap;
    private View view;
    private static LatLng latLng;
    private String desc;
    /**
     * Camera zoom level for the behavior view and the own-location view; the place view takes its
     * zoom from the place instead.
     */
    private int zoomNum = 18;
    /**
     * Read with the keys avatarId (a Long), create_time (a Date) and address; setUpMap casts these
     * values, so other types fail with ClassCastException and a missing create_time fails with
     * NullPointerException.
     */
    private static HashMap mBehavior;
    private static Place mPlace;
    private static Circle circle;
    private static Marker marker;
    private static CircleOptions circleOptions;

    LayoutInflater inflater;

    public static Fragment newInstance() {
        // Clears all mode data, so setUpMap falls through to the own-location branch.
        latLng = null;
        mBehavior = null;
        mPlace = null;
        return new AMapFragment();
    }

    public static Fragment newInstanceByLocation(LatLng latLngLocation, HashMap behavior) {
        // mPlace is not cleared here, but setUpMap tests the behavior branch first, so while a
        // location and a behavior are both set the place is not drawn.
        latLng = latLngLocation;
        mBehavior = behavior;
        return new AMapFragment();
    }

    public static Fragment newInstanceByLocation(LatLng latLngLocation, Behavior behavior) {
        latLng = latLngLocation;
        mBehavior = new HashMap();
        // Data.getCurrentCircle() is dereferenced, so a current circle must be set; the member's
        // own avatar is preferred, and the avatar stored on the behavior is used when that member
        // or its user is missing.
        CircleMember member = Data.getCurrentCircle().getMember(behavior.getUserId());
        if (member != null && member.getUser() != null) {
            mBehavior.put("avatarId", member.getUser().getAvatar());
        } else {
            mBehavior.put("avatarId", behavior.getUserAvatar());
        }
        mBehavior.put("create_time", behavior.getCreateTime());
        mBehavior.put("address", behavior.getAddress());
        return new AMapFragment();
    }


    /**
     * Clears latLng and mBehavior so that setUpMap shows this place and not an earlier behavior.
     */
    public static Fragment newInstanceByPlace(Place place) {
        latLng = null;
        mBehavior = null;
        mPlace = place;
        return new AMapFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setUpMap inflates the marker layout with this inflater, so it must be stored before init
        // runs.
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_amap, null);
        mapView = (MapView) view.findViewById(R.id.amap1);
        // The MapView must get onCreate with the saved state before init calls getMap; the
        // lifecycle methods below forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        init();
        return view;
    }


    private void init() {
        // aMap is static, so setUpMap runs once per map: a new view, or a second fragment, sets
        // up its own map and becomes the one the static setters act on.
        if (aMap != mapView.getMap()) {
            aMap = mapView.getMap();
            setUpMap();
        }

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Removes every overlay first, so markers and circles from an earlier setup of the same
        // map do not remain.
        aMap.clear();
        // Behavior mode needs both the point and the data; with only one of them set, the place
        // and own-location checks follow.
        if (mBehavior != null && latLng != null) {
            aMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(
                            new CameraPosition(latLng, zoomNum, 0, 0)));
            if (aMap != null) {
                View view = inflater.inflate(R.layout.mapmark, null);
                ImageView iv = ((ImageView) view
                        .findViewById(R.id.view2));
                Long avatar = null;
                if (mBehavior.get("avatarId") != null) {
                    avatar = (Long) mBehavior.get("avatarId");
                }
                // A positive avatar id shows only a bitmap already in the cache; on a cache miss
                // the layout's own image stays, since nothing is downloaded here. A zero, negative
                // or missing id shows the default avatar.
                if (avatar != null && avatar > 0) {
                    String url = ImageDownloader.getSquareUrl(avatar);
                    Bitmap bm = App.mFBitmap.getBitmapFromCache(url);
                    if (bm != null) {
                        iv.setImageBitmap(bm);
                    }
                } else {
                    iv.setImageResource(R.drawable.ic_default_avatar);
                }
                LatLng latLng2 = new LatLng(latLng.latitude,
                        latLng.longitude);
                MarkerOptions markerOption = new MarkerOptions();
                // The title is create_time formatted from its epoch milliseconds by
                // DateUtil.long2String; the snippet uses string concatenation, so any address
                // value, null included, becomes text.
                markerOption.title(DateUtil.long2String(((Date) mBehavior.get("create_time")).getTime())).
                        snippet(mBehavior.get("address") + "");
                // The icon is a bitmap made from the inflated view at this moment, so later
                // changes to that view do not reach the marker.
                markerOption.icon(BitmapDescriptorFactory
                        .fromView(view));
                marker = aMap.addMarker(markerOption.period(10)
                        .draggable(false).perspective(true).position(latLng2));
            }
        } else if (mPlace != null) {
            circleOptions = new CircleOptions();
            // The radius is cut to whole meters by intValue; for example 120.9 becomes 120.
            circleOptions.center(mPlace.getLatlng())
                    .radius(mPlace.getRadius().intValue())
                    .fillColor(getResources().getColor(R.color.place__circle))
                    .strokeColor(
                            getResources().getColor(
                                    R.color.place__circle_borad))
                    .strokeWidth(getResources().getDimension(R.dimen.place_stroke_width));
            circle = aMap.addCircle(circleOptions);
            MarkerOptions markerOption = new MarkerOptions();
            int placeIcon = 0;
            // This local shadows the static circle field for the rest of the branch; the field was
            // already assigned by the addCircle call above.
            com.lanrivan.circle.bean.Circle circle = Data.getCurrentCircle();
            // Types 1, 2 and 3 pick their own icons and any other type uses the home icon; with no
            // current circle or a null type, placeIcon stays 0 and the marker keeps the SDK's
            // default icon.
            if (circle != null && circle.getType() != null) {
                switch (circle.getType()) {
                    case 1:
                        placeIcon = R.drawable.ic_map_circle_home;
                        break;
                    case 2:
                        placeIcon = R.drawable.ic_map_circle_love;
                        break;
                    case 3:
                        placeIcon = R.drawable.ic_map_circle_friend;
                        break;
                    default:
                        placeIcon = R.drawable.ic_map_circle_home;
                        break;
                }
            }
            if (placeIcon != 0) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(placeIcon));
            }
            // The marker is kept both on the place and in the static field, so setmPlace can move
            // it later.
            mPlace.setMarker(aMap.addMarker(markerOption.period(10)
                    .draggable(false).perspective(true).position(mPlace.getLatlng())));
            marker = mPlace.getMarker();
            // Centers on the place at its own zoom and then zooms out one level, so a scale_zoom
            // of 16 ends at 15; setmPlace repeats the same two steps.
            aMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(
                            new CameraPosition(mPlace.getLatlng(),mPlace.getScale_zoom(), 0, 0)));
            aMap.moveCamera(CameraUpdateFactory.zoomOut());
            aMap.getUiSettings().setZoomControlsEnabled(false);
            // With gestures and zoom buttons off, the user cannot pan or zoom away from the place.
            aMap.getUiSettings().setAllGesturesEnabled(false);
        } else {
            // The built-in location layer stays off; the user's position comes from
            // Data.getMyLocation and is drawn as a plain marker.
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(false);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            if (Data.getMyLocation() != null && Data.getMyLocation().getLatLng() != null) {
                aMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(
                                new CameraPosition(Data.getMyLocation().getLatLng(), zoomNum, 0, 0)));
            }
            // setUpMapByMarker reads Data.getMyLocation().getLatLng() without checks, so it runs
            // only when that location is present; without it the camera keeps its default position
            // and no marker is added.
            if (aMap != null && Data.getMyLocation() != null && Data.getMyLocation().getLatLng() != null) {
                setUpMapByMarker();
            }
        }

    }

    //定位接口回调
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            // In the AMap location SDK an error code of 0 means success; the new point replaces
            // the static latLng, which getLatLng returns and a later setUpMap reads in behavior
            // mode.
            if (aLocation.getErrorCode() == 0) {
                latLng = new LatLng(aLocation.getLatitude(),
                        aLocation.getLongitude());
                desc = aLocation.getAddress();
            } else {
                // On failure the previous latLng and desc are kept and the SDK's error text is
                // shown.
                TipUtil.show(aLocation.getErrorInfo());
            }
        }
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
        // Only this fragment's own map is let go; a later fragment's map stays in aMap.
        if (aMap == mapView.getMap()) aMap = null;
    }

    /**
     * 得到当前定位
     */
    public static LatLng getLatLng() {
        // Static, so it returns the point last set by a factory method or by a location update on
        // any instance, or null.
        return latLng;
    }

    public String getDesc() {
        return desc;
    }

    private void setUpMapByBlue() {
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory
                .fromResource(R.drawable.point6));
        marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(Data.getMyLocation().getLatLng())
                .icons(giflist)
                .period(50));
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(0.1f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(180);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        circleOptions = new CircleOptions();
        circleOptions.center(Data.getMyLocation().getLatLng()).radius(50)
                .fillColor(getResources().getColor(R.color.place__circle))
                .strokeColor(getResources().getColor(R.color.place__circle_borad))
                .strokeWidth(getResources().getDimension(R.dimen.place_stroke_width));
        circle = aMap.addCircle(circleOptions);
    }


    private void setUpMapByMarker() {
        // An anchor of 0.5, 0.5 centers the icon on the position.
        marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(Data.getMyLocation().getLatLng())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_help_appeal))
                .period(50));
        aMap.setMyLocationRotateAngle(180);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);

    }

    /**
     * Needs a place-mode setup first: mPlace and marker are dereferenced without checks, while
     * circle may be null. The stored place takes the new latitude, longitude and radius in place,
     * then the overlays and camera follow the same way setUpMap placed them.
     */
    public static void setmPlace(Place place2) {
        mPlace.setLatitude(place2.getLatitude());
        mPlace.setLongitude(place2.getLongitude());
        mPlace.setRadius(place2.getRadius());
        if (circle != null) {
            circle.setCenter(place2.getLatlng());
            circle.setRadius(place2.getRadius().intValue());
        }
        marker.setPosition(place2.getLatlng());
        aMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(
                        new CameraPosition(place2.getLatlng(),place2.getScale_zoom(), 0, 0)));
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Returns the shared map, or null after the fragment owning it was destroyed;
     * AskHelpEndFragment keeps its own copy of what this returns.
     */
    public static AMap getaMap() {
        return aMap;
    }
}
