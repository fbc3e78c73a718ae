package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.bean.Box;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.UserStatus;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.service.WeatherListener;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.view.ElasticHorScrView;
import java.util.Random;

@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,AMap.OnPOIClickListener {

    private MapView mapView;
    private AMap aMap;

    private LongSparseArray<Marker> markers;
    private LongSparseArray<Place> placeItem;

    private Place currentPlace;
    private Location currentLocation;

    Box box;
    Marker boxMarker;

    @ViewInject(R.id.btn_needPlace)
    View btn_needPlace;

    @ViewInject(R.id.hs_mebmer)
    ElasticHorScrView hs_mebmer;

    @Override
    public void onMapLoaded() {
        // A coordinate left by the activity is used once. The camera flies there at zoom 15 and
        // the coordinate is cleared. Without one, all members are shown instead.
        LatLng coordinate = ((MainActivity) getActivity()).getMoveLatLng();
        if (coordinate != null) {
            initCheckListMarker();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    coordinate, 15, 0, 0)), 1000, null);
            ((MainActivity) getActivity()).setMoveLatLng(null);
        }else{
            showAllMember(true);
        }
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)hs_mebmer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Passing 0 to ABOVE removes that rule, so the member strip sits only at the bottom.
        layoutParams.addRule(RelativeLayout.ABOVE,0);
        hs_mebmer.setLayoutParams(layoutParams);
        showButtonTop(true);
        // after a delay, drop a box marker at a random point of the visible map
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("GZB","getBox");
                MarkerAPI.queryBox(new Callback<Box>() {
                    @Override
                    public void onSuccess(Box data) {
                        if(data!=null) {
                            box = data;
                            // No box is placed when the map view is null. The box data is still
                            // kept.
                            if(mapView!=null){
                                int headHeight = AndroidUtil.getActionBarHeight(getActivity());
                                // The box lands at a random x in [0, right) and a random y between
                                // the action bar height and the bottom, so it is never under the
                                // bar. For example, right=1080, bottom=1920 and bar=168 give x in
                                // [0,1080) and y in [168,1920). Random.nextInt throws if its bound
                                // is zero or less.
                                int width = new Random().nextInt(mapView.getRight());
                                int height = headHeight+ new Random().nextInt(mapView.getBottom()-headHeight);
                                Point point = new Point(width, height);
                                // Converts the pixel point to map coordinates through the current
                                // projection. This runs five seconds after load, well after the
                                // 1000 ms camera move started in onMapLoaded.
                                LatLng latLng = aMap.getProjection().fromScreenLocation(point);
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_chest));
                                // The anchor puts the icon's bottom centre on the chosen point.
                                markerOptions.position(latLng).period(10).draggable(false).anchor(0.5F, 1.0F).perspective(true);
                                boxMarker = aMap.addMarker(markerOptions);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        super.onFailure(errorCode, message);
                    }
                });
            }
        }, 5000);
        // The button appears only when no places are stored.
        if(placeItem.size() <= 0){
            btn_needPlace.setVisibility(View.VISIBLE);
        }
    }


    private LayoutInflater inflater;

    @Override
    @SuppressLint("InflateParams")
    public View getInfoContents(Marker marker) {
        View infoContent = null;
        // Markers without an attached object use the checklist layout. Their title is the content
        // and their snippet the date.
        if (marker.getObject() == null) {
            infoContent = getLayoutInflater().inflate(
                    R.layout.info_window_checklist, null);
            renderToCheckList(marker.getTitle(), marker.getSnippet(), infoContent);
        } else {
            infoContent = getLayoutInflater().inflate(
                    R.layout.custom_info_window, null);
            infoContent.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        return infoContent;
    }

    private LayoutInflater getLayoutInflater() {
        return inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null lets the map draw its default frame around getInfoContents.
        return null;
    }

    public void renderToCheckList(String content, String date, View view) {
        TextView tv_date = ((TextView) view.findViewById(R.id.tv_date));
        TextView tv_content = ((TextView) view.findViewById(R.id.tv_content));
        tv_date.setText(date);
        tv_content.setText(content);

    }

    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            CircleMember object = (CircleMember) marker.getObject();
            // The title is used when the member or its last location time is missing.
            if(object!=null&&object.getLocation().getLastTime()!=null) {
                titleUi.setText(DateUtil.getStandardDate(object.getLocation().getLastTime()));
            }else {
                titleUi.setText(title);
            }
        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        TextView temperatureUi = ((TextView) view.findViewById(R.id.temperature));
        ImageView weatherUi = ((ImageView) view.findViewById(R.id.weather));
        TextView lineDistinceUI = (TextView) view.findViewById(R.id.lineDistince);
        // The distance is appended to whatever text the layout already holds in this view.
        String lineDisString = lineDistinceUI.getText().toString();

        if (currentLocation != null) {
            CircleMember cm = getCircleMemberByMarker(this.currentLocation);
            if (cm != null) {
                if (cm.getStatus() != null) {
                    UserStatus status = cm.getStatus();
                    String weatherTemp = status.getWeather();
                    if (weatherTemp != null && weatherTemp.trim().length() > 0) {
                        String weather = status.getWeatherSUB();
                        weatherUi.setVisibility(View.VISIBLE);
                        weatherUi.setImageResource(WeatherListener
                                .getWeatherRESL(weather));
                        String temperature = status.getTemperature();
                        // At 36 degrees or above, the sunny icon replaces the weather icon. The
                        // temperature must parse as an integer.
                        if (Integer.parseInt(temperature) >= 36) {
                            weatherUi.setImageResource(R.drawable.ic_red_sunny_s);
                        }
                        temperatureUi.setVisibility(View.VISIBLE);
                        temperatureUi.setText(temperature + "℃");
                    }
                }
            }
        }

        if (snippet != null) {
            snippetUi.setText(snippet);
            Animation aa = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            snippetUi.setAnimation(aa);

        } else {
            snippetUi.setText("");
        }
        if (marker != null && marker.getPosition() != null && Data.getMyLocation() != null) {
            float distince = AMapUtils.calculateLineDistance(Data.getMyLocation().getLatLng(), marker.getPosition());
            // Distances of 1000 m or more show in km with two decimals, e.g. 1234.5 m gives
            // round(123.45)/100 = 1.23 Km. Shorter ones stay in metres, e.g. 456.789 gives 456.79
            // m.
            if (distince >= 1000) {
                lineDisString += Math.round(distince / 10) / 100f + " Km";
            } else {
                lineDisString += Math.round(distince * 100) / 100f + " m";
            }
            lineDistinceUI.setText(lineDisString);
        }
        // The null check comes first because get returns null when no marker is stored under this
        // id. Only the user's own marker is labelled as self and loses its title.
        if (markers.get(Data.getMyInfo().getId())!=null&&marker.equals(markers.get(Data.getMyInfo().getId()))) {
            lineDistinceUI.setText("自己");

            // When shareLocation is 0 and a last time is known, that time is added after the self
            // label.
            if (Data.getCurrentCircle().getOption().getShareLocation() == 0
                    && Data.getCurrentCircle().getMember(Data.getMyInfo().getId()).getLocation() != null
                    && Data.getCurrentCircle().getMember(Data.getMyInfo().getId()).getLocation().getLastTime() != null) {
                String lastTime = DateUtil.getStandardDate(
                        Data.getCurrentCircle().getMember(Data.getMyInfo().getId()).getLocation().getLastTime());
                lineDistinceUI.setText("自己" + " （" + lastTime + "）");
            }

            titleUi.setText("");
            titleUi.setVisibility(RelativeLayout.GONE);
        }
        // When a place is current, its name replaces the snippet, and the distance and title are
        // hidden. This overrides everything set above.
        if (currentPlace != null) {
            ImageView loactionMark = (ImageView) view.findViewById(R.id.place_marker);
            loactionMark.setVisibility(View.GONE);
            snippetUi.setText(currentPlace.getName());
            snippetUi.setGravity(Gravity.FILL_HORIZONTAL);
            lineDistinceUI.setText("");
            lineDistinceUI.setVisibility(RelativeLayout.GONE);
            titleUi.setText("");
            titleUi.setVisibility(RelativeLayout.GONE);
        }

    }
}
