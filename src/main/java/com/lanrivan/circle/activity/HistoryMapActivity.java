/*
 * Shows one circle member's location history for a single day on an AMap map, with a 288-step seek
 * bar of 5 minutes per step that limits which points are drawn, and a slide-in list of the same
 * points. Each day's points come from LocationAPI.getMemberLocationOneDay and are cached in
 * locationMap by day offset, from 0 for today down to -6. They are drawn as markers whose options,
 * ids and display numbers are kept in parallel maps, so markers can be re-added after aMap.clear()
 * and traced back to their locations. Seek bar moves are debounced through runnableRefresh, which
 * turns the step into a cut-off time and calls refreshMarker. The previous and next buttons shift
 * the day and go through the same path. The share action merges a map screenshot with a screen
 * capture into a PNG and opens the share board.
 */
package com.lanrivan.circle.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.FootAdapter;
import com.lanrivan.circle.api2.LocationAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.SocialUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.AlwaysMarqueeTextView;
import com.lanrivan.circle.view.SeekBarCircle;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for marker clicks, map clicks, seek bar changes, info windows and map
 * screenshots, so all of these callbacks read and write the same fields below.
 */
public class HistoryMapActivity extends BaseActivity implements
        AMap.OnMarkerClickListener, SeekBar.OnSeekBarChangeListener,
        AMap.OnMapClickListener, AMap.InfoWindowAdapter,AMap.OnMapScreenShotListener {

    /**
     * Single fixed file on external storage written by onMapScreenShot and passed to the share
     * board; each share overwrites the previous image.
     */
    private static final String previewTempPath =
            Environment.getExternalStorageDirectory() + "/sharePic.png";

    /**
     * Kept for the API callbacks and the list item listener, which need the activity as a Context
     * for the adapter.
     */
    private Activity mActivity;

    /**
     * True until the first onProgressChanged call. While it is true, progress changes post no
     * refresh and keep the time bubble hidden, and onStopTrackingTouch does not redraw. The
     * setProgress call in onCreate's getTimeToProgress is what first clears it.
     */
    boolean firstInit = true;

    private MapView mapView;

    private AMap aMap;

    private SeekBarCircle seekBar;

    /**
     * These views are bound by ViewUtils.inject in onCreate, so they are only usable after that
     * call.
     */
    @ViewInject(R.id.layout_seekbar)
    RelativeLayout layout_seekbar;

    @ViewInject(R.id.date)
    TextView tv_date;

    @ViewInject(R.id.today)
    TextView tv_today;

    @ViewInject(R.id.img_left)
    ImageView img_left;
    @ViewInject(R.id.img_right)
    ImageView img_right;

    @ViewInject(R.id.previous)
    LinearLayout previous;

    @ViewInject(R.id.next)
    LinearLayout next;

    @ViewInject(R.id.layout_date)
    LinearLayout layout_date;

    @ViewInject(R.id.seek_tip)
    TextView seek_tip;

    @ViewInject(R.id.current)
    ImageView current;

    @ViewInject(R.id.img_bg)
    ImageView imgBg;

    /**
     * Id of the member whose history is shown, read from the "member_id" extra with 0 as the
     * default. With 0 no avatar is loaded, but the fetch still runs with that id.
     */
    private Long memberUserId;

    /**
     * Set by a day change. It makes runnableRefresh redraw without waiting for the debounce, and
     * makes getThisTime use the last second of the day. refreshMarker clears it.
     */
    boolean isDate = false;
    /**
     * True from a day button press until refreshMarker finishes. It stops onProgressChanged from
     * posting extra refreshes while setThisDate moves the bar, and lets refreshMarker fit the
     * camera to the new day's points.
     */
    boolean isChangeDay = false;

    /**
     * Day offset from today, kept between 0 and -6 by onTabClick. Its string form is the key into
     * locationMap.
     */
    int dateNum = 0;
    /**
     * Day step of -1 or +1 that setThisDate adds to showTime.
     */
    int dateAction = 0;
    /**
     * Shown day as formatted by SimpleDateFormat__YYYY_MM_DD. Each point's record day is compared
     * with it before the point is shown.
     */
    String showDate = "";
    String seekBarDate = "";
    /**
     * Midnight of the shown day in ms, obtained by parsing showDate back.
     */
    long showTime = 0;
    /**
     * Seek position in ms, computed as (progress + 192) steps of 5 minutes. The 192 steps add 16
     * h, which getThisTime removes. It stays 0 until the first refresh or touch release.
     */
    long seekBarTime = 0;
    /**
     * Cut-off time: only points recorded on the shown day and strictly before this moment are
     * drawn and numbered.
     */
    long thisTime = 0;
    /**
     * Creation time of the activity. It is never updated, so the today checks and the today limit
     * do not follow the clock past midnight.
     */
    long today = System.currentTimeMillis();

    /**
     * Seek step of the current time on today's bar. While today is shown, onProgressChanged holds
     * the progress at or below it.
     */
    int todayBar = 0;

    /**
     * Points of the shown day, or null when that day has not been fetched yet; null makes
     * refreshMarker fetch the day.
     */
    private ArrayList<Location> thisLocations;
    private ArrayList<Location> lastLocations;
    private ArrayList<Location> locationList;

    /**
     * Cache of fetched days keyed by the dateNum string ("0", "-1", …). A missing key yields null,
     * which sends refreshMarker to the API.
     */
    private HashMap<String, ArrayList<Location>> locationMap;

    /**
     * Marker options per location id. refreshMarker re-adds markers from these after aMap.clear()
     * instead of rebuilding them.
     */
    private HashMap<Long, MarkerOptions> locationMarkerOptions;

    /**
     * Current marker per location id. It is overwritten each time the markers are re-added, so it
     * always points at the latest marker objects.
     */
    private HashMap<Long, Marker> locationMarkerMap;

    /**
     * Location per id, so a marker can be traced through markerLocationMap to its address, type
     * and subtype.
     */
    private HashMap<Long, Location> locationHashMap;

    /**
     * Reverse of locationMarkerMap, used by render, isSelectMakeMarker and the list toggle to find
     * a marker's location.
     */
    private HashMap<Marker, Long> markerLocationMap;

    /**
     * Number label per marker: a running number for shown points of type 0, and a single space for
     * every other marker. isSelectMakeMarker reuses it when restyling a marker.
     */
    private HashMap<Marker, String> markerNumberMap;

    /**
     * Progress value and the time it last changed, both written in onProgressChanged.
     * runnableRefresh uses them to tell that the bar has held still for 100 ms.
     */
    int lastProgress = 0;
    long lastProgressChangeTime = 0;

    /**
     * refreshMarker only draws markers while this is true. onProgressChanged clears it;
     * runnableRefresh and the day buttons set it.
     */
    boolean isBreak = false;

    Handler handlerRefresh = new Handler();

    /**
     * isProgressChanged is set by any progress change. isRefreshed means the bar has held still.
     * isStopTouch is set on touch release so refreshMarker selects the nearest point, and the next
     * progress change clears it.
     */
    boolean isProgressChanged = false;
    boolean isRefreshed = false;
    boolean isStopTouch = false;
    /**
     * Debounced refresh, posted 100 ms after each progress change. It redraws only once 100 ms
     * have passed since the last change, or at once when isDate marks a day change. Example:
     * changes at t=0 and t=30 post runs for t=100 and t=130. The first run sees a 70 ms gap and
     * does nothing; the second sees 100 ms and redraws.
     */
    Runnable runnableRefresh = new Runnable() {
        @Override
        public void run() {
            long distime = System.currentTimeMillis() - lastProgressChangeTime;
            if (lastProgress == seekBar.getProgress() && distime >= 100) {
                isRefreshed = true;
            }
            if ((isProgressChanged && isRefreshed) || isDate) {

                isRefreshed = false;
                isProgressChanged = false;
                // Example: progress 100 gives (100 + 192) × 5 min = 24 h 20 min in ms, and
                // getThisTime subtracts 16 h to get 8 h 20 min after midnight. The largest value
                // is 480 × 300000 = 144,000,000, which fits in int. At the last step 1 ms is taken
                // off so the time stays inside the day.
                seekBarTime = (seekBar.getProgress() + 192) * 5 * 1000 * 60;
                if(seekBar.getProgress()==seekBar.getMax())seekBarTime = seekBarTime-1;
                seekBarDate = DateUtil.SimpleDateFormat__HHMM.format(seekBarTime);
                // refreshMarker's drawing loop runs only while isBreak is true.
                isBreak = true;
                refreshMarker();
            }
        }
    };

    private CircleMember member;

    /**
     * Order matters here. The bar's max must be set before getTimeToProgress places it. showDate
     * and showTime must exist before the label and progress are set. The map must exist before
     * initDate's fetch draws on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histroy_map);
        ViewUtils.inject(this);
        mActivity = this;
        setTitle(R.string.title_activity_history);
        seekBar = (SeekBarCircle) findViewById(R.id.seek_time);
        seekBar.setMax(288);
        seekBar.setOnSeekBarChangeListener(this);
        memberUserId = getIntent().getLongExtra("member_id", 0);
        img_right.setImageResource(R.drawable.ic_right_s);
        img_left.setImageResource(R.drawable.ic_left_s);
        // The day buttons stay disabled until initDate has created the cache they read.
        previous.setEnabled(false);
        next.setEnabled(false);

        showProgress(true);

        getThisDate();
        initTVTIME();
        getTimeToProgress(today);
        init(savedInstanceState);
        initDate();
    }

    /**
     * Passes the saved state to the MapView and registers this activity for marker clicks, map
     * clicks and info window content.
     */
    public void init(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);

    }

    /**
     * The MapView only works if it gets the activity lifecycle calls. On destroy it is torn down
     * before the activity itself.
     */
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
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Loads the member's avatar, creates the marker and location maps, and fetches today's points.
     * On success it caches them, builds the list, and draws numbered markers for points recorded
     * before the fetch started. For an empty day it centres the map on the member's last location
     * and shows a notice dialog.
     */
    private void initDate() {
        long nowTime = System.currentTimeMillis();
        if (memberUserId > 0) {
            Circle circle = Data.getCurrentCircle();
            if (circle != null) {
                member = circle.getMember(memberUserId);
                if (member != null && member.getUser() != null) {
                    String avatarUrl = member.getUser().getAvatarUrl();
                    if (StringUtil.isEmpty(avatarUrl)) {
                        current.setImageResource(R.drawable.ic_default_avatar);
                    } else {
                        App.bitmapUtils.display(current, avatarUrl);
                    }
                }
            }
        }
        // At startup the cut-off is the current time, so the first drawing shows every point
        // recorded so far today.
        thisTime = nowTime;
        locationMarkerMap = new HashMap<>();

        locationMarkerOptions = new HashMap<>();

        markerLocationMap = new HashMap<>();

        markerNumberMap = new HashMap<>();

        locationHashMap = new HashMap<>();

        // Today's date in the form the location API takes, the same form refreshMarker gets by
        // stripping dashes from showDate.
        String date = DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD_NOTHING, nowTime);

        locationMap = new HashMap<>();

        // The previous arrow switches to its enabled image here, and next is enabled, although
        // onTabClick ignores next while dateNum is 0.
        previous.setEnabled(true);
        next.setEnabled(true);
        img_left.setImageResource(R.drawable.ic_left_f);
        LocationAPI.getMemberLocationOneDay(memberUserId, Data.getCurrentCircleId(), date, new com.lanrivan.circle.api2.Callback<List<Location>>() {
            @Override
            public void onFailure(String code, String message) {
                TipUtil.show(message);
                showProgress(false);
            }

            @Override
            public void onSuccess(List<Location> data) {
                // The cast requires the callback to deliver an ArrayList.
                locationList = (ArrayList<Location>) data;
                // This is the first fetch, so it becomes the cache entry for today (dateNum 0),
                // an empty one too.
                locationMap.put("0", locationList);
                thisLocations = locationList;
                // Markers and list are only built for a non-empty day; the empty case is handled
                // after showProgress below.
                if (locationList.size() > 0) {
                    int num = 1;

                    adapterList = new ArrayList<>();
                    adapterList.addAll(thisLocations);
                    footAdapter = new FootAdapter(mActivity, adapterList);

                    listView.setAdapter(footAdapter);
                    // Tapping a list row moves the bar just past that point's time, selects its
                    // marker, switches back to the map and zooms to it.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            long changeTime = 0;
                            Location loc = adapterList.get(position);
                            Marker marker = locationMarkerMap.get(loc.getId());
                            if (marker != null) {
                                // When the stay starts and ends in the same minute its start time
                                // is used, otherwise its end time, so the bar lands after the
                                // whole stay.
                                if (DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime()).equals(DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getLastTime()))) {
                                    changeTime = loc.getRecordTime().getTime();
                                } else {
                                    changeTime = loc.getLastTime().getTime();
                                }
                                // The division runs in long arithmetic and truncates, and the +1
                                // moves one step past it. Example: 08:22 is 502 min, 502 / 5 =
                                // 100, plus 1 gives 101 (08:25). The point is then recorded before
                                // the cut-off and drawn. The result is clamped to 0..max.
                                int seekbarNum = (int) (Math.ceil((changeTime - showTime) / 60 / 1000 / 5) + 1);
                                if (seekbarNum < 0) seekbarNum = 0;
                                if (seekbarNum > seekBar.getMax()) seekbarNum = seekBar.getMax();

                                // These flags make refreshMarker select this point instead of the
                                // nearest one. setProgress fires onProgressChanged, which posts
                                // the debounced refresh.
                                isListSelect = true;
                                listSelectLocation = loc;
                                seekBar.setProgress(seekbarNum);

                                // Switches back to the map view, the same state change the toggle
                                // menu action makes.
                                isMap = !isMap;
                                menuItem_Change.setIcon(R.drawable.ic_history_list);
                                setListVisibility(false);

                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc.getLatLng(), 18.0F));
                            }

                        }
                    });


                    for (Location loc : locationList) {
                        boolean isShow = false;
                        // A point is shown only if it was recorded on the shown day and before
                        // thisTime. Only shown points grow the bounds the camera fits to.
                        if (showDate.equals(DateUtil.SimpleDateFormat__YYYY_MM_DD.format(loc.getRecordTime())) && DateUtil.isSameDate(loc.getRecordTime(), new Date(thisTime)) && loc.getRecordTime().getTime() < thisTime) {
                            isShow = true;
                            if (bounds == null) {
                                bounds = new LatLngBounds(loc.getLatLng(), loc.getLatLng());
                            } else
                                bounds = bounds.including(loc.getLatLng());
                        }
                        // Snippet is the record minute alone, or "start~end" when the stay spans
                        // more than one minute. render uses it as the info window title.
                        String snippet = "";
                        if (DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime()).equals(DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getLastTime()))) {
                            snippet = DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime());
                        } else
                            snippet = DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime()) + "~" + DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getLastTime());

                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(loc.getLatLng()).snippet(snippet);
                        long l = loc.getLastTime().getTime() - loc.getRecordTime().getTime();
                        final Marker marker = aMap.addMarker(markerOptions);
                        // Options and both id maps are stored for every point, hidden ones too, so
                        // later refreshes can re-add and reveal them.
                        locationMarkerOptions.put(loc.getId(), markerOptions);

                        locationMarkerMap.put(loc.getId(), marker);

                        locationHashMap.put(loc.getId(), loc);

                        markerLocationMap.put(marker, loc.getId());

                        markerNumberMap.put(marker, " ");
                        View view = getLayoutInflater().inflate(
                                R.layout.history_mark, null);

                        TextView iv = (TextView) view.findViewById(R.id.num);

                        // Only shown points of type 0 get a running number; other shown types keep
                        // the blank label and rely on their type icon.
                        if (isShow) {
                            if (loc.getType() == 0) {
                                iv.setText("" + num);
                                markerNumberMap.put(marker, "" + num);
                                num++;
                            }
                            marker.setVisible(true);
                        } else {
                            marker.setVisible(false);
                        }
                        view = makeMarker(view, loc, false);
                        marker.setIcon(null);
                        marker.setIcon(BitmapDescriptorFactory
                                .fromView(view));
                    }

                    // Fits all shown points on screen with 50 px padding.
                    if (bounds != null)
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }
                showProgress(false);
                // Empty day: centre on the member's last known location at zoom 18 if there is
                // one, then show the notice dialog.
                if (thisLocations == null || thisLocations.size() <= 0) {
                    if (member != null && member.getLocation() != null && member.getLocation().getLatLng() != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(member.getLocation().getLatLng(), 18.0F));
                    }
                    UserOperationUtil.onCreateDialog(HistoryMapActivity.this, "提示", "今日无足迹记录！", "确定").show();
                }
            }
        });
    }

    /**
     * Shows or hides the full-screen loading view.
     */
    private void showProgress(boolean show) {
        if (show) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    /**
     * Updates the time bubble for every step change and posts the debounced refresh. When today is
     * shown, any step past todayBar is pulled back to it, so the bar cannot reach future times.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        isProgressChanged = true;
        isBreak = false;
        isStopTouch = false;
        seek_tip.setBackgroundResource(R.drawable.bg_bubble_f);
        // setProgress(todayBar) calls this method again with progress equal to todayBar, and that
        // call sets the "now" text and its alternate bubble background.
        if (DateUtil.isSameDate(showTime, today) && progress >= todayBar) {
            seekBar.setProgress(todayBar);
            if (progress == todayBar) {
                seek_tip.setText("现在");
                seek_tip.setBackgroundResource(R.drawable.bg_bubble_s);
            }
        } else {
            // Label is midnight plus the step count × 5 min; for example step 100 shows 08:20.
            seek_tip.setText(DateUtil.SimpleDateFormat__HHMM.format(showTime + progress * 5 * 1000 * 60));
            // The last step, 288 × 5 min = 24:00, would print as 00:00, so it is shown as 23:59.
            if(progress==seekBar.getMax()) seek_tip.setText("23:59");
        }

        float f = seekBar.getWidth() * seekBar.getProgress() / seekBar.getMax();
        seek_tip.setY(layout_seekbar.getY() - seek_tip.getHeight());
        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) seek_tip.getLayoutParams();
        // Centres the bubble over the thumb. Example: width 1000, thumb 40, progress 144 of 288
        // gives 960 × 144 / 288 = 480, then minus half the bubble width, plus 20, so the bubble
        // centre sits at 500.
        relativeLayout.leftMargin = (seekBar.getWidth() - this.seekBar.getSeekBarThumb().getIntrinsicWidth()) * seekBar.getProgress() / seekBar.getMax() - seek_tip.getWidth() / 2 + this.seekBar.getSeekBarThumb().getIntrinsicWidth() / 2;
        seek_tip.setLayoutParams(relativeLayout);
        seek_tip.invalidate();
        // Stamp read by runnableRefresh to measure how long the bar has held still.
        lastProgress = seekBar.getProgress();
        lastProgressChangeTime = System.currentTimeMillis();

        // No refresh is posted during startup, or while a day change moves the bar, because
        // onTabClick posts its own.
        if (!firstInit && !isChangeDay) {
            handlerRefresh.postDelayed(runnableRefresh, 100);
        }

        // The first change, and a change made during a day switch, keep the bubble hidden; later
        // changes show it until the touch ends.
        if (firstInit || isDate) {
            firstInit = false;
        } else {
            seek_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * On release, computes the cut-off the same way runnableRefresh does and redraws with
     * isStopTouch set, so the point nearest before the new time is selected. The bubble is hidden
     * in every case.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarTime = (seekBar.getProgress() + 192) * 5 * 1000 * 60;
        if(seekBar.getProgress()==seekBar.getMax())seekBarTime = seekBarTime-1;
        seekBarDate = DateUtil.SimpleDateFormat__HHMM.format(seekBarTime);
        if (!firstInit) {
            isStopTouch = true;
            refreshMarker();
        }
        seek_tip.setVisibility(View.GONE);
    }

    /**
     * Sets showDate to today and showTime to today's midnight by formatting the date and parsing
     * it back. On a parse failure showTime keeps its previous value.
     */
    public void getThisDate() {
        Date nowDate = new Date(System.currentTimeMillis());
        showDate = DateUtil.SimpleDateFormat__YYYY_MM_DD.format(nowDate);
        try {
            showTime = DateUtil.SimpleDateFormat__YYYY_MM_DD.parse(showDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the shown day by dateAction days and normalises showTime to midnight through the same
     * format-and-parse step. It then refreshes the date label and places the bar: at the end of a
     * past day, or at the current time for today.
     */
    public void setThisDate() {

        Date date = new Date(showTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, dateAction);
        showDate = DateUtil.SimpleDateFormat__YYYY_MM_DD.format(calendar.getTime());
        try {
            showTime = DateUtil.SimpleDateFormat__YYYY_MM_DD.parse(showDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        initTVTIME();
        if (!DateUtil.isSameDate(showTime, today)) {
            seekBar.setProgress(seekBar.getMax());
        } else {
            getTimeToProgress(today);
        }
    }

    /**
     * Marker drawn with its selected icon. It must be assigned before isSelectMakeMarker styles
     * it, because that method reads the location through this field.
     */
    Marker currentShowingMark;

    /**
     * Restores the previously selected marker's normal icon, then gives the tapped marker its
     * selected icon.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (currentShowingMark != null) {
            View view = isSelectMakeMarker(currentShowingMark, false);
            currentShowingMark.setIcon(BitmapDescriptorFactory
                    .fromView(view));
        }
        currentShowingMark = marker;
        View view = isSelectMakeMarker(currentShowingMark, true);
        currentShowingMark.setIcon(BitmapDescriptorFactory
                .fromView(view));
        isSelected = true;
        Log.d("GZB", "onMarkerClick:" + marker.getSnippet() + ",title:" + marker.getTitle());
        // Returning false leaves AMap's default click handling, including the info window, to run.
        return false;
    }

    /**
     * Bounds of the shown points, grown point by point and used to fit the camera.
     */
    private LatLngBounds bounds;

    /**
     * Point picked from the list; refreshMarker selects it in place of the nearest point.
     */
    Location listSelectLocation;

    /**
     * Clears the map and redraws the shown day up to thisTime. It uses the cached options for a
     * fetched day, or fetches the day when thisLocations is null. Afterwards it selects either the
     * list-picked point or the latest point before the cut-off.
     */
    public void refreshMarker() {

        getThisTime(isDate);

        isDate = false;

        // Starting at thisTime means any shown point with a positive record time beats this
        // initial distance.
        long showDis = thisTime;
        Location closeLocation = null;

        // Removes every marker, so all markers must be re-added from locationMarkerOptions and the
        // id maps updated to the new objects.
        aMap.clear();
        if (thisLocations != null) {
            int num = 1;
            bounds = null;
            for (Location loc : thisLocations) {
                // A call that arrives after onProgressChanged cleared isBreak, before
                // runnableRefresh sets it again, leaves the map empty until that runnable redraws.
                if (!isBreak) {
                    break;
                }
                boolean isShow = false;
                if (showDate.equals(DateUtil.SimpleDateFormat__YYYY_MM_DD.format(loc.getRecordTime())) && DateUtil.isSameDate(loc.getRecordTime(), new Date(thisTime)) && loc.getRecordTime().getTime() < thisTime) {
                    isShow = true;
                    if (bounds == null) {
                        bounds = new LatLngBounds(loc.getLatLng(), loc.getLatLng());
                    } else
                        bounds = bounds.including(loc.getLatLng());
                }

                MarkerOptions markerOptions = locationMarkerOptions.get(loc.getId());
                final Marker marker = aMap.addMarker(markerOptions);
                // A point whose marker could not be added is skipped and keeps its old map
                // entries.
                if (marker == null) continue;

                locationMarkerMap.put(loc.getId(), marker);
                markerLocationMap.put(marker, loc.getId());
                locationHashMap.put(loc.getId(), loc);

                markerNumberMap.put(marker, " ");
                View view = getLayoutInflater().inflate(
                        R.layout.history_mark, null);
                TextView iv = (TextView) view.findViewById(R.id.num);

                markerNumberMap.put(marker, " ");
                if (isShow) {
                    // Keeps the point with the smallest gap before the cut-off, the latest one.
                    // Example: cut-off 10:00 with points at 08:00 and 09:40 selects 09:40.
                    if (thisTime - loc.getRecordTime().getTime() < showDis) {
                        showDis = thisTime - loc.getRecordTime().getTime();
                        closeLocation = loc;
                    }
                    if (loc.getType() == 0) {
                        iv.setText("" + num);
                        markerNumberMap.put(marker, "" + num);
                        num++;
                    }
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }
                view = makeMarker(view, loc, false);
                marker.setIcon(BitmapDescriptorFactory
                        .fromView(view));
            }
            // The camera is only refitted on a day change, so scrubbing within a day keeps the
            // user's view.
            if (bounds != null && isChangeDay)
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

            // The list always holds the whole day, not only the shown points, and scrolls back to
            // the top.
            if (thisLocations != null) {
                if (adapterList == null) {
                    adapterList = new ArrayList<>();
                    adapterList.addAll(thisLocations);
                    footAdapter = new FootAdapter(mActivity, adapterList);
                    listView.setAdapter(footAdapter);
                } else {
                    adapterList.clear();
                    adapterList.addAll(thisLocations);
                    footAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }
            }
            showProgress(false);
        } else {
            // The fetch is asynchronous. The selection step below runs before the data arrives, so
            // only a list-picked point can be selected on this pass.
            String ApishowDate = showDate.replace("-", "");
            LocationAPI.getMemberLocationOneDay(memberUserId, Data.getCurrentCircleId(), ApishowDate, new com.lanrivan.circle.api2.Callback<List<Location>>() {
                @Override
                public void onFailure(String code, String message) {
                    TipUtil.show(message);
                }

                @Override
                public void onSuccess(List<Location> data) {
                    int num = 1;
                    locationList = (ArrayList<Location>) data;
                    // Every fetched day is cached, an empty one too, so a later refresh of it
                    // fetches nothing and shows no second dialog.
                    locationMap.put(dateNum+"", locationList);
                    thisLocations = locationList;
                    // A newly fetched day is drawn without the time filter: every point is visible
                    // and every type 0 point is numbered.
                    if (locationList != null && locationList.size() > 0) {
                        Log.d("GZB", "locationList:" + locationList.size());
                        for (Location loc : locationList) {
                            if (bounds == null) {
                                bounds = new LatLngBounds(loc.getLatLng(), loc.getLatLng());
                            } else
                                bounds = bounds.including(loc.getLatLng());

                            String snippet = "";
                            if (DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime()).equals(DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getLastTime()))) {
                                snippet = DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime());
                            } else
                                snippet = DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getRecordTime()) + "~" + DateUtil.getTimeString(DateUtil.SimpleDateFormat__HHMM, loc.getLastTime());

                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(loc.getLatLng()).snippet(snippet);
                            long l = loc.getLastTime().getTime() - loc.getRecordTime().getTime();
                            final Marker marker = aMap.addMarker(markerOptions);

                            locationMarkerOptions.put(loc.getId(), markerOptions);

                            locationMarkerMap.put(loc.getId(), marker);

                            locationHashMap.put(loc.getId(), loc);

                            markerLocationMap.put(marker, loc.getId());

                            markerNumberMap.put(marker, " ");
                            View view = getLayoutInflater().inflate(
                                    R.layout.history_mark, null);
                            TextView iv = (TextView) view.findViewById(R.id.num);
                            if (loc.getType() == 0) {
                                iv.setText("" + num);
                                markerNumberMap.put(marker, "" + num);
                                num++;
                            }
                            marker.setVisible(true);
                            view = makeMarker(view, loc, false);
                            marker.setIcon(null);
                            marker.setIcon(BitmapDescriptorFactory
                                    .fromView(view));
                        }

                        if (bounds != null)
                            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    }

                    // The list is emptied first, so an empty day leaves no rows from the previous
                    // day.
                    if (adapterList != null) adapterList.clear();

                    if (locationList != null && locationList.size() > 0) {
                        if (adapterList == null) {
                            adapterList = new ArrayList<>();
                            adapterList.addAll(locationList);
                            footAdapter = new FootAdapter(mActivity, adapterList);
                            listView.setAdapter(footAdapter);
                        } else {
                            adapterList.clear();
                            adapterList.addAll(locationList);
                            footAdapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        }
                        showProgress(false);
                    } else {
                        Log.d("GZB", "locationList is 0");
                        showProgress(false);
                        if (footAdapter != null) footAdapter.notifyDataSetChanged();
                        if (member != null && member.getLocation() != null && member.getLocation().getLatLng() != null) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(member.getLocation().getLatLng(), 18.0F));
                        }
                        UserOperationUtil.onCreateDialog(HistoryMapActivity.this, "提示", "今日无足迹记录！", "确定").show();
                    }
                }
            });
        }

        // A point picked from the list overrides the nearest point found above.
        if (listSelectLocation != null && isListSelect) {
            closeLocation = listSelectLocation;
        }
        // Selection only happens after a touch release or a list pick, not after every debounced
        // scrub.
        if (closeLocation != null && (isStopTouch || isListSelect)) {
            Log.d("GZB", "selcet marker");
            Marker marker = locationMarkerMap.get(closeLocation.getId());
            if (currentShowingMark != null) {
                View view = isSelectMakeMarker(currentShowingMark, false);
                currentShowingMark.setIcon(BitmapDescriptorFactory
                        .fromView(view));
            }
            currentShowingMark = marker;
            View view = isSelectMakeMarker(currentShowingMark, true);
            currentShowingMark.setIcon(BitmapDescriptorFactory
                    .fromView(view));
            isSelected = true;
            isListSelect = false;
            // Opens the selected marker's info window and draws it above overlapping markers.
            marker.showInfoWindow();
            marker.setToTop();
            listSelectLocation = null;
        }

        // Clearing this ends the day change, so later progress changes post refreshes again.
        isChangeDay = false;
    }

    /**
     * Builds the cut-off time thisTime from the shown day's midnight plus the seek position. For a
     * day change it uses the last second of the day instead, so all of that day's points are
     * drawn.
     */
    private void getThisTime(boolean isDate) {
        thisTime = 0;
        if (seekBarTime != 0) {
            // seekBarTime carries a 16 h offset; remove it to get the time since midnight
            thisTime = seekBarTime - 16 * 3600 * 1000;
        }
        thisTime = showTime + thisTime;

        // Example: midnight plus 1 day minus 1 s gives 23:59:59 of the shown day, whatever the bar
        // shows.
        if (isDate) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(showTime));
            calendar.add(Calendar.DATE, 1);
            calendar.add(Calendar.SECOND, -1);
            thisTime = calendar.getTime().getTime();
        }
    }

    /**
     * Day buttons. Each moves dateNum by one, takes that day's cached points (null if not yet
     * fetched), shifts the date and bar, and posts a refresh that isDate forces to run at once.
     */
    @OnClick({R.id.previous, R.id.next})
    public void onTabClick(View v) {
        if (v == previous) {
            // Allows steps down to -6, so today plus the six days before it can be shown; the left
            // arrow turns grey on the last one.
            if (dateNum > -6 && dateNum <= 0) {
                dateNum--;
                img_right.setImageResource(R.drawable.ic_right_f);
                if (dateNum == -6) img_left.setImageResource(R.drawable.ic_left_s);
                lastLocations = thisLocations;
                // A day that was never fetched gives null here, so refreshMarker will fetch it.
                thisLocations = locationMap.get("" + dateNum);
                dateAction = -1;
                isChangeDay = true;
                isDate = true;
                isBreak = true;
                // isChangeDay is already set, so the bar move inside setThisDate posts no refresh
                // of its own.
                setThisDate();
                showProgress(true);
                handlerRefresh.postDelayed(runnableRefresh, 100);
            }
        } else if (v == next) {
            // Next works only while on an earlier day; at 0 the right arrow turns grey.
            if (dateNum < 0) {
                dateNum++;
                img_left.setImageResource(R.drawable.ic_left_f);
                if (dateNum == 0) img_right.setImageResource(R.drawable.ic_right_s);
                lastLocations = thisLocations;
                thisLocations = locationMap.get("" + dateNum);
                dateAction = 1;
                isDate = true;
                isChangeDay = true;
                isBreak = true;
                setThisDate();
                showProgress(true);
                handlerRefresh.postDelayed(runnableRefresh, 100);
            }
        }
    }

    /**
     * Shows the shown date without its first five characters, and the "today" tag only on the
     * current day. INVISIBLE keeps its space in the layout.
     */
    private void initTVTIME() {
        tv_date.setText(showDate.subSequence(5, showDate.length()));
        if (DateUtil.isSameDate(today, showTime)) {
            tv_today.setVisibility(View.VISIBLE);
        } else {
            tv_today.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts a time to its seek step and moves the bar there, also storing the step as todayBar.
     * The offset from midnight comes from parsing the full timestamp and the date alone and
     * subtracting.
     */
    private void getTimeToProgress(long time) {
        String strTime2 = DateUtil.SimpleDateFormat__YYYY_MM_DD.format(time);
        String strTime3 = DateUtil.SimpleDateFormat__YYYYMMDDHHMMSSSS.format(time);
        long longTime = 0;
        try {
            longTime = DateUtil.SimpleDateFormat__YYYYMMDDHHMMSSSS.parse(strTime3).getTime() - DateUtil.SimpleDateFormat__YYYY_MM_DD.parse(strTime2).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: 08:23:10 is 30,190,000 ms after midnight, / 1000 / 60 / 5 = 100 by integer
        // division, so the bar shows 08:20.
        todayBar = (int) (longTime / 1000 / 60 / 5);
        seekBar.setProgress(todayBar);
    }

    /**
     * isListSelect is set by a list tap and cleared once refreshMarker has selected the point.
     * isSelected records that a marker currently wears its selected icon.
     */
    boolean isListSelect = false;
    boolean isSelected = false;

    /**
     * Tapping empty map closes the info window, restores the selected marker's normal icon and
     * drops the selection.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        hideCurrentMarkInfoWindow();
        if (isSelected) {
            if (currentShowingMark != null) {
                View view = isSelectMakeMarker(currentShowingMark, false);
                currentShowingMark.setIcon(BitmapDescriptorFactory
                        .fromView(view));
                isSelected = false;
            }
        }
        currentShowingMark = null;
    }

    protected void hideCurrentMarkInfoWindow() {
        if (currentShowingMark != null && currentShowingMark.isInfoWindowShown()) {
            currentShowingMark.hideInfoWindow();
        }
    }

    /**
     * Fills the info window with the snippet as title and a shortened address.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(
                R.layout.history_info_window, null);
        infoContent.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * Returning null here leaves AMap's default window frame, which it fills with getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.history_info_window, null);
        render(marker, infoWindow);
        return null;
    }

    /**
     * Sets the title from the marker snippet and the address of the marker's location. When the
     * marker has no known location, the address view keeps its inflated text.
     */
    public void render(Marker marker, View view) {
        String title = marker.getSnippet();
        TextView titleUi = ((TextView) view.findViewById(R.id.snippet));
        AlwaysMarqueeTextView addressUi = ((AlwaysMarqueeTextView) view.findViewById(R.id.address));
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }

        Long locId = markerLocationMap.get(marker);

        if (locId != null) {
            Location location = locationHashMap.get(locId);
            String address = location.getAddress();
            if (address != null) {
                // Drops everything up to and including the second space. Example: "A B C D"
                // becomes "C D". With one space or none, indexOf gives -1 and the whole address is
                // kept.
                address = address.substring(address.indexOf(" ", address.indexOf(" ") + 1) + 1);
                addressUi.setText(address);
            } else {
                addressUi.setText("");
            }
        }
    }

    /**
     * Sets the marker background from the location type. Type 1 starts with a generic marker and
     * switches to a subtype drawable for codes 4001–4008; types 2 and 3 have their own icons. Any
     * other type uses the footprint dot, whose selected variant is the only visual difference
     * between selected and normal.
     */
    private View makeMarker(View view, Location loc, boolean isSelectView) {

        if (isSelectView) {
            switch (loc.getType()) {
                case 1:
                    view.setBackgroundResource(R.drawable.ic_circle_marker);
                    // A null subtype is treated as 0, which matches no case and keeps the generic
                    // marker.
                    switch (loc.getSubtype() == null ? 0 : loc.getSubtype()) {
                        case 4001:
                            view.setBackgroundResource(R.drawable.ic_history_sign);
                            break;
                        case 4002:
                            view.setBackgroundResource(R.drawable.ic_history_safe);
                            break;
                        case 4003:
                            view.setBackgroundResource(R.drawable.ic_history_ducar);
                            break;
                        case 4004:
                            view.setBackgroundResource(R.drawable.ic_history_happy);
                            break;
                        case 4005:
                            view.setBackgroundResource(R.drawable.ic_history_sad);
                            break;
                        case 4006:
                            view.setBackgroundResource(R.drawable.ic_history_meet);
                            break;
                        case 4007:
                            view.setBackgroundResource(R.drawable.ic_history_kiss);
                            break;
                        case 4008:
                            view.setBackgroundResource(R.drawable.ic_history_hi);
                            break;
                    }
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.ic_circle_help);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.ic_circle_battery);
                    break;
                default:
                    view.setBackgroundResource(R.drawable.ic_circle_history_s);
                    break;
            }
        } else {
            switch (loc.getType()) {
                case 1:
                    view.setBackgroundResource(R.drawable.ic_circle_marker);
                    if (loc.getSubtype() != null) {
                        switch (loc.getSubtype()) {
                            case 4001:
                                view.setBackgroundResource(R.drawable.ic_history_sign);
                                break;
                            case 4002:
                                view.setBackgroundResource(R.drawable.ic_history_safe);
                                break;
                            case 4003:
                                view.setBackgroundResource(R.drawable.ic_history_ducar);
                                break;
                            case 4004:
                                view.setBackgroundResource(R.drawable.ic_history_happy);
                                break;
                            case 4005:
                                view.setBackgroundResource(R.drawable.ic_history_sad);
                                break;
                            case 4006:
                                view.setBackgroundResource(R.drawable.ic_history_meet);
                                break;
                            case 4007:
                                view.setBackgroundResource(R.drawable.ic_history_kiss);
                                break;
                            case 4008:
                                view.setBackgroundResource(R.drawable.ic_history_hi);
                                break;
                        }
                    }
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.ic_circle_help);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.ic_circle_battery);
                    break;
                default:
                    view.setBackgroundResource(R.drawable.ic_circle_history);
                    break;
            }
        }
        return view;
    }

    /**
     * Rebuilds a marker icon from its stored number and its location's type, selected or normal.
     * The location is read through currentShowingMark, so callers restyle the old marker before
     * reassigning that field and the new one after.
     */
    private View isSelectMakeMarker(Marker marker, boolean isSelectView) {
        String num = markerNumberMap.get(marker);
        View view = getLayoutInflater().inflate(
                R.layout.history_mark, null);
        TextView tv_num = (TextView) view.findViewById(R.id.num);
        tv_num.setText(num);
        Long locId = markerLocationMap.get(currentShowingMark);
        if (locId != null) {
            Location location = locationHashMap.get(locId);
            view = makeMarker(view, location, isSelectView);
        }
        return view;
    }

    /**
     * Splits points by the day of their last time into today, yesterday and the day before. It
     * replaces locationMap with these three entries.
     */
    private void groupLocation(ArrayList<Location> locations) {
        ArrayList<Location> locationList1 = null;
        ArrayList<Location> locationList2 = null;
        ArrayList<Location> locationList3 = null;

        Date day = new Date(System.currentTimeMillis());
        locationMap = new HashMap<>();
        String day1 = DateUtil.SimpleDateFormat__YYYY_MM_DD.format(day);
        String day2 = DateUtil.otherDay(day, -1);
        String day3 = DateUtil.otherDay(day, -2);
        String locationTime;
        for (Location location : locations) {
            locationTime = DateUtil.SimpleDateFormat__YYYY_MM_DD.format(location.getLastTime());
            if (day1.equals(locationTime)) {
                if (locationList1 == null) {
                    locationList1 = new ArrayList<>();
                }
                locationList1.add(location);
            } else if (day2.equals(locationTime)) {
                if (locationList2 == null) {
                    locationList2 = new ArrayList<>();
                }
                locationList2.add(location);
            } else if (day3.equals(locationTime)) {
                if (locationList3 == null) {
                    locationList3 = new ArrayList<>();
                }
                locationList3.add(location);
            }
        }
        // Days with no points are stored as null, which refreshMarker treats as not fetched.
        locationMap.put("0", locationList1);
        locationMap.put("-1", locationList2);
        locationMap.put("-2", locationList3);
    }

    /**
     * Hides the markers of the given points, looked up by id; a null list or an id without a
     * marker is skipped.
     */
    private void setMarkerInvisible(ArrayList<Location> locations) {
        Marker marker;
        if (locations != null) {
            for (Location loc : locations) {
                marker = locationMarkerMap.get(loc.getId());
                if (marker != null) marker.setVisible(false);
            }
        }
    }

    /**
     * Hides the shared progress view when a DataLoadFail event arrives on the main thread.
     */
    public void onEventMainThread(DataLoadFail event) {
        LogUtil.e(this, "DataLoadFail");
        UserOperationUtil.showProgress(this, View.GONE);
    }


    MenuItem menuItem_Share;
    MenuItem menuItem_Change;
    boolean isMap = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        menuItem_Share = menu.findItem(R.id.action_share);
        menuItem_Change = menu.findItem(R.id.action_change);
        // The share action is offered only when the shown member is the signed-in user.
        if (memberUserId.equals(Data.getMyInfo().getId())) {
            menuItem_Share.setVisible(true);
        } else {
            menuItem_Share.setVisible(false);
        }
        return true;
    }

    /**
     * Share takes a map screenshot. Change toggles between map and list; on switching to the list
     * it scrolls to the selected marker's row and highlights its dot.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                shareHistory();
                break;
            case R.id.action_change:
                if (isMap) {
                    menuItem_Change.setIcon(R.drawable.ic_history_map);
                    setListVisibility(true);
                    // With no rows the list is still shown. isMap is flipped here and the break
                    // skips the later flip, so it ends in list mode.
                    if (adapterList == null || adapterList.size() == 0) {
                        isMap = !isMap;
                        break;
                    }
                    footAdapter.notifyDataSetChanged();
                    if (currentShowingMark != null) {
                        Long locId = markerLocationMap.get(currentShowingMark);
                        Location loc = locationHashMap.get(locId);
                        // indexOf relies on Location equality, so it finds the row only if the
                        // list holds a location matching the one in locationHashMap.
                        final int index = adapterList.indexOf(loc);
                        if (index >= 0) {
                            listView.setSelection(index);
                            if (loc.getType() == 0) {
                                // Posted so the row views exist after setSelection has laid out
                                // the list.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getChildAt takes a visible child index, so the adapter
                                        // position is offset by the first visible position; the
                                        // fallback tries the raw position.
                                        View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
                                        if (view != null) {
                                            TextView textView = (TextView) view.findViewById(R.id.foot_num);
                                            // Numbers above 99 get the wider selected dot.
                                            if (Integer.valueOf(textView.getText().toString()) > 99) {
                                                textView.setBackgroundResource(R.drawable.ic_history_dot2_s);
                                            } else {
                                                textView.setBackgroundResource(R.drawable.ic_history_dot_s);
                                            }
                                        } else {
                                            view = listView.getChildAt(index);
                                            if (view != null) {
                                                Log.d("GZB", "view is null 2");
                                                TextView textView = (TextView) view.findViewById(R.id.foot_num);
                                                if (Integer.valueOf(textView.getText().toString()) > 99) {
                                                    textView.setBackgroundResource(R.drawable.ic_history_dot2_s);
                                                } else {
                                                    textView.setBackgroundResource(R.drawable.ic_history_dot_s);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    menuItem_Change.setIcon(R.drawable.ic_history_list);
                    setListVisibility(false);
                }
                isMap = !isMap;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows the loading view and requests a map screenshot; the work continues in onMapScreenShot.
     */
    private void shareHistory() {
        showProgress(true);
        aMap.getMapScreenShot(this);
    }

    private boolean isShotSucceed = false;

    /**
     * Merges a screen capture with the map bitmap, writes it as PNG to previewTempPath and, only
     * if compress reports success, opens the share board. Any failure shows a toast, and the
     * loading view is hidden at the end in every case.
     */
    @Override
    public void onMapScreenShot(Bitmap mapBitmap) {
        try {
            Bitmap screenBitmap = DeviceUtil.takeScreenShot(this);
            if (screenBitmap != null) {
                // The map surface has its own bitmap that the screen capture may not include, so
                // the two images are combined.
                Bitmap conformBitmap = DeviceUtil.toConformBitmap(screenBitmap, mapBitmap);
                FileOutputStream fos = null;
                fos = new FileOutputStream(previewTempPath);
                isShotSucceed = conformBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } else {
                isShotSucceed = false;
            }
            if (isShotSucceed) {
                SocialUtil.initSocial(mActivity);
                SocialUtil.configPlatforms();
                SocialUtil.setShareContent_1(previewTempPath);
                SocialUtil.openShareBoardNew_1();
            } else {
                TipUtil.show("打开分享失败");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            TipUtil.show("打开分享失败");
        } catch (IOException e) {
            e.printStackTrace();
            TipUtil.show("打开分享失败");
        }
        showProgress(false);
    }

    /**
     * Second screenshot callback of the listener; the one-argument overload does all the work.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
    }

    /**
     * List of the day's points, its adapter and backing list. adapterList is cleared and refilled
     * in place so the same adapter can be notified.
     */
    @ViewInject(R.id.foot_list)
    ListView listView;
    private FootAdapter footAdapter;
    private ArrayList<Location> adapterList;

    @ViewInject(R.id.layout_foot)
    View layout_foot;

    /**
     * Slides the list panel in or out. On hide, the panel becomes GONE only after the slide-up
     * animation ends, so it stays visible while animating.
     */
    private void setListVisibility(boolean isVisibility) {
        if (isVisibility) {
            layout_foot.setVisibility(View.VISIBLE);
            Animation animationDown = AnimationUtils.loadAnimation(this, R.anim.foot_list_down);
            // fillAfter keeps the panel at the animation's end position.
            animationDown.setFillAfter(true);
            layout_foot.clearAnimation();
            layout_foot.startAnimation(animationDown);
        } else {
            Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.foot_list_up);
            animationUp.setFillAfter(true);
            layout_foot.clearAnimation();
            layout_foot.startAnimation(animationUp);
            animationUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The held animation is cleared before hiding, so the panel returns to its
                    // layout position for the next slide-in.
                    layout_foot.clearAnimation();
                    layout_foot.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

}
