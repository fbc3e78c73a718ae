/*
 * Drives a list of circle activity rows: each map in the data list carries an integer under "type"
 * that selects one of four row layouts, plus the background, visibility and text styling applied
 * to that row. Every getView call inflates a new row, and bindView fills it first from the
 * type-specific keys and then through the generic from/to mapping, where an optional ViewBinder
 * gets the first chance at each view. Voice-mark rows share one MediaPlayer and one progress
 * ticker, and the fields playIndex, pb and btnPlay track the row being played. Audio is fetched
 * into a per-news .amr file before play() starts it. The heart button opens a reaction popup whose
 * choice is sent through NewsAPI and then merged into the row's liked list and its grid, while a
 * prefix filter swaps mData for a filtered copy and keeps the first full list for later queries.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.BackMapCamera;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.BadgeView;
import com.lanrivan.circle.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 亲密圈列表适配器
 */
public class IntimacyCircleAdapter extends BaseAdapter implements Filterable, AbsListView.OnScrollListener {
    /**
     * Row type codes read from each map's "type" key; createViewByMessage maps 1001-1004 to the
     * circle layout, 3001-3008 and 4001-4002 to the sign-in layout, 6001 and 6003 to the mark
     * layout, and every other code, including 2001, 5001-5005, 6002 and 7001-7004, to the action
     * layout.
     */
    private final int ITEM_CREATE_CIRCLE = 1001;
    private final int ITEM_JOIN_CIRCLE = 1002;
    private final int ITEM_EXIT_CIRCLE = 1003;
    private final int ITEM_KICKOUT_CIRCLE = 1004;

    private final int ITEM_SHUOSHUO = 2001;

    private final int ITEM_SIGNIN = 3001;
    private final int ITEM_SIGNIN_SAFE = 3002;
    private final int ITEM_SIGNIN_DUCHE = 3003;
    private final int ITEM_SIGNIN_HAPPY = 3004;
    private final int ITEM_SIGNIN_SAD = 3005;
    private final int ITEM_SIGNIN_MEETING = 3006;
    private final int ITEM_SIGNIN_KISS = 3007;
    private final int ITEM_SIGNIN_HI = 3008;

    private final int ITEM_SIGNIN_HELP = 4001;
    private final int ITEM_SIGNIN_LOWBATTERY = 4002;

    private final int ITEM_CREATE_PLACE = 5001;
    private final int ITEM_EDIT_PLACE = 5002;
    private final int ITEM_DEL_PLACE = 5003;
    private final int ITEM_ENTRY_PLACE = 5004;
    private final int ITEM_LEAVE_PLACE = 5005;

    private final int ITEM_CREATE_TEXT_MARK = 6001;
    private final int ITEM_DEL_MARK = 6002;
    private final int ITEM_CREATE_VOICE_MARK = 6003;

    private final int ITEM_CREATE_LIST = 7001;
    private final int ITEM_FINISH_LIST = 7002;
    private final int ITEM_RESUME_LIST = 7003;
    private final int ITEM_DEL_LIST = 7004;

    private SimpleFilter mFilter;
    /**
     * Snapshot of mData taken on the first filter pass so that later prefixes are always matched
     * against the full list rather than an earlier filtered result.
     */
    private ArrayList<Map<String, ?>> mUnfilteredData;
    private ListView mListView;

    WeakHashMap<Integer, View> map = new WeakHashMap<>();
    private CheckBox btnPlay;
    /**
     * Position of the row whose voice mark is playing, or -1 when none; bindView compares it with
     * each position to restore the checked state and progress of a re-inflated row.
     */
    private int playIndex = -1;
    /**
     * Last progress value the ticker wrote, in tenths of a second, copied into a freshly bound
     * progress bar so a playing row keeps its place after it scrolls back into view.
     */
    private int playProgress = 0;
    private ProgressBar pb;

    private Handler mHandler = new Handler();

    /**
     * Minimum gap in pixels, converted from 190dp, that the like button must keep above the bottom
     * of the screen for the reaction popup to fit; the click handler scrolls the list when the gap
     * is smaller.
     */
    private final int MIN_MARGIN_BOTTOM_DIMEN = DeviceUtil.dip2px(190f);
    private final int PHONE_HEIGHT_PX = DeviceUtil.getPhoneHeightPx();

    private int AVATER_DIMENS_DP = 33;
    private int AVATER_TOTAL_MARGIN = 134;
    /**
     * Number of 33dp avatars that fit in the screen width after 134dp of margins; for a 360dp wide
     * screen this is (360 - 134) / 33 = 6 with integer division.
     */
    private int maxNum = (DeviceUtil.px2dip(DeviceUtil.getPhoneWidhtPx()) - AVATER_TOTAL_MARGIN) / AVATER_DIMENS_DP;


    /**
     * Rows of the list; publishResults replaces this reference with the filter's result, so
     * positions always refer to the current, possibly filtered, list.
     */
    protected List<? extends Map<String, Object>> mData;

    /**
     * Parallel arrays in the style of SimpleAdapter: mFrom[i] is the map key whose value is bound
     * to the view with id mTo[i]; both must have the same length and mTo's length drives the
     * loops.
     */
    protected int[] mTo;
    protected String[] mFrom;
    protected ViewBinder mViewBinder;

    protected LayoutInflater mInflater;
    protected Context mContext;

    /**
     * Stores the data and mapping arrays as given; the list is used directly, so changes the
     * caller makes to it show up on the next notifyDataSetChanged.
     */
    public IntimacyCircleAdapter(Context context, List<? extends Map<String, Object>> data, String[] from, int[] to) {
        mData = data;
        mFrom = from;
        mTo = to;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the other constructor but also registers this adapter as the list's scroll listener;
     * setListView must still be called separately because the like popup scrolls through
     * mListView.
     */
    public IntimacyCircleAdapter(Context context, AbsListView listview, List<? extends Map<String, Object>> data, String[] from, int[] to) {
        this(context, data, from, to);
        listview.setOnScrollListener(this);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever the filter replaces mData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Drop-down views and normal views take the same path, and convertView is ignored on both.
        return createViewFromResource(position, convertView, parent);
    }

    /**
     * Picks the layout purely from the type code; the switch's fall-through groups decide which
     * codes share a layout, and unknown codes fall to the action layout.
     */
    private View createViewByMessage(int type, ViewGroup parent) {
        View view;
        switch (type) {
            case ITEM_CREATE_CIRCLE:
            case ITEM_JOIN_CIRCLE:
            case ITEM_EXIT_CIRCLE:
            case ITEM_KICKOUT_CIRCLE:
                view = mInflater.inflate(R.layout.item_intimacy_circle, parent, false);
                break;
            case ITEM_SIGNIN:
            case ITEM_SIGNIN_SAFE:
            case ITEM_SIGNIN_DUCHE:
            case ITEM_SIGNIN_HAPPY:
            case ITEM_SIGNIN_SAD:
            case ITEM_SIGNIN_MEETING:
            case ITEM_SIGNIN_KISS:
            case ITEM_SIGNIN_HI:
            case ITEM_SIGNIN_HELP:
            case ITEM_SIGNIN_LOWBATTERY:
                view = mInflater.inflate(R.layout.item_intimacy_signin, parent, false);
                break;
            case ITEM_CREATE_TEXT_MARK:
            case ITEM_CREATE_VOICE_MARK:
                view = mInflater.inflate(R.layout.item_intimacy_mark, parent, false);
                break;

            default:
                view = mInflater.inflate(R.layout.item_intimacy_action, parent, false);
                break;
        }

        return view;
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        View v;

        // The "type" value must be an Integer, because the cast to int unboxes it; a missing key
        // fails here before any binding happens.
        Object type = mData.get(position).get("type");
        v = createViewByMessage((int) type, parent);

        bindView(position, v);

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    /**
     * Fills one freshly inflated row: reads the typed values out of the row's map, builds the
     * holder, applies type-specific visuals, wires the like, location and play buttons, and
     * finally runs the generic from/to binding, which can overwrite any view listed in mTo.
     */
    protected void bindView(final int position, View view) {
        Map<String, Object> dataSet = mData.get(position);
        int type= (int) dataSet.get("type");
        if (dataSet != null) {
            final ViewBinder binder = mViewBinder;
            final String[] from = mFrom;
            final int[] to = mTo;
            final int count = to.length;
            // The casts fix the expected map value types: voice_length Double, news_id Long,
            // cb_commented Boolean, img_flag a non-null Integer, list_comments a list of maps, and
            // the coordinates Doubles.
            final Double voiceLen = (Double) dataSet.get("voice_length");
            final Long newsId = (Long) dataSet.get("news_id");
            final Boolean isLiked=(Boolean) dataSet.get("cb_commented");
            final String title=(String)dataSet.get("tv_title");
            final String content=(String)dataSet.get("tv_content");
            final int flagImg = (int) dataSet.get("img_flag");
            final String address=(String)dataSet.get("tv_location");
            final List<HashMap<String,Object>> likedData=(List<HashMap<String,Object>>)dataSet.get("list_comments");
            final Double latitude=(Double) dataSet.get("str_latitude");
            final Double longitude=(Double) dataSet.get("str_longitude");

            ViewHodler mViewHodler = null;

            // the holder is always rebuilt because every row view is freshly inflated
            if (mViewHodler == null) {
                mViewHodler = new ViewHodler();
                for (int i = 0; i < count; i++) {
                    mViewHodler.viewMap.put(to[i], view.findViewById(to[i]));
                }

                mViewHodler.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                mViewHodler.imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
                mViewHodler.imgFlag=(ImageView)view.findViewById(R.id.img_flag);
                mViewHodler.imgBg = (ImageView) view.findViewById(R.id.img_bg);
                mViewHodler.btnLocation = (TextView) view.findViewById(R.id.btn_location);
                mViewHodler.tvName = (TextView) view.findViewById(R.id.tv_name);
                mViewHodler.tvContent = (TextView) view.findViewById(R.id.tv_content);
                mViewHodler.tvDistance = (TextView) view.findViewById(R.id.tv_distance);
                mViewHodler.tvTime = (TextView) view.findViewById(R.id.tv_time);
                mViewHodler.rbLike = (ImageView) view.findViewById(R.id.rb_mark);
                mViewHodler.gridView = (GridView) view.findViewById(R.id.gridView);
                mViewHodler.rbPlay = (CheckBox) view.findViewById(R.id.rb_play);
                mViewHodler.pb = (ProgressBar) view.findViewById(R.id.progressBar);
                mViewHodler.imgLoc=(ImageView) view.findViewById(R.id.img_location);
                mViewHodler.tvMarkerTime=(TextView) view.findViewById(R.id.tv_marker_time);
                view.setTag(mViewHodler);
            }
            // A flag value of 0 hides the flag icon while keeping its space; any other value shows
            // it.
            if (flagImg==0){
                mViewHodler.imgFlag.setVisibility(View.INVISIBLE);
            }else{
                mViewHodler.imgFlag.setVisibility(View.VISIBLE);
            }
            mViewHodler.tvTitle.setVisibility(View.VISIBLE);
            // Views are only hidden here and never explicitly shown again, which relies on each
            // row being newly inflated with the layout's default visibility.
            if (StringUtil.isEmpty(title)){
                mViewHodler.tvTitle.setVisibility(View.GONE);
            }
            // Without an address the distance text, location button and location icon are all
            // removed, so rows with no address do not reserve space for them.
            if (StringUtil.isEmpty(address)){
                mViewHodler.tvDistance.setVisibility(View.GONE);
                mViewHodler.btnLocation.setVisibility(View.GONE);
                mViewHodler.imgLoc.setVisibility(View.GONE);
            }

            mViewHodler.tvContent.setText(content);
            // Per-type visuals: the sign-in and circle codes choose a background drawable, the
            // help code also drops the location button, and the two mark codes toggle between the
            // text layout and the voice player layout.
            switch (type) {
                case ITEM_CREATE_CIRCLE:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_circly);
                    break;
                case ITEM_JOIN_CIRCLE:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_new);
                    break;
                case ITEM_EXIT_CIRCLE:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_out);
                    break;
                case ITEM_KICKOUT_CIRCLE:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_out);
                    break;
                case ITEM_SIGNIN:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_sign);
                    break;
                case ITEM_SIGNIN_SAFE:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_safe);
                    break;
                case ITEM_SIGNIN_DUCHE:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_ducar);
                    break;
                case ITEM_SIGNIN_HAPPY:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_happy);
                    break;
                case ITEM_SIGNIN_SAD:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_sad);
                    break;
                case ITEM_SIGNIN_MEETING:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_meet);
                    break;
                case ITEM_SIGNIN_KISS:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_kiss);
                    break;
                case ITEM_SIGNIN_HI:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_hi);
                    break;
                case ITEM_SIGNIN_HELP:
                    mViewHodler.btnLocation.setVisibility(View.GONE);
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_help);
                    break;
                case ITEM_SIGNIN_LOWBATTERY:
                    mViewHodler.imgBg.setImageResource(R.drawable.bg_notice_battery);
                    break;

                case ITEM_CREATE_PLACE:
                    mViewHodler.tvContent.setText(content);
                    break;
                case ITEM_EDIT_PLACE:
                    mViewHodler.tvContent.setText(content);
                    break;
                case ITEM_DEL_PLACE:
                    mViewHodler.tvContent.setText(content);
                    break;
                case ITEM_ENTRY_PLACE:
                    mViewHodler.tvContent.setText(content);
                    break;
                case ITEM_LEAVE_PLACE:
                    break;
                case ITEM_CREATE_TEXT_MARK:
                    mViewHodler.tvMarkerTime.setVisibility(View.GONE);
                    mViewHodler.tvContent.setVisibility(View.VISIBLE);
                    mViewHodler.rbPlay.setVisibility(View.GONE);
                    mViewHodler.tvTitle.setVisibility(View.VISIBLE);
                    mViewHodler.pb.setVisibility(View.GONE);
                    break;

                case ITEM_CREATE_VOICE_MARK:
                    mViewHodler.tvContent.setVisibility(View.GONE);
                    mViewHodler.tvMarkerTime.setVisibility(View.VISIBLE);
                    mViewHodler.tvTitle.setVisibility(View.VISIBLE);
                    mViewHodler.pb.setVisibility(View.VISIBLE);
                    mViewHodler.rbPlay.setVisibility(View.VISIBLE);
                    try {
                        // Shows the whole-second length followed by a seconds mark, for example
                        // 7.8 becomes 7; a missing length is caught and printed instead of
                        // breaking the bind.
                        mViewHodler.tvMarkerTime.setText(voiceLen.intValue()+"″");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // When the row being bound is the one currently playing, the new views take
                    // over pb and btnPlay and get the saved progress; setChecked(true) runs before
                    // the listener is attached, so restoring the state does not restart playback.
                    if (playIndex == position && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mViewHodler.rbPlay.setChecked(true);
                        pb = mViewHodler.pb;
                        btnPlay = mViewHodler.rbPlay;
                        pb.setMax((int) (voiceLenth * 10));
                        pb.setProgress(playProgress);
                    } else {
                        mViewHodler.rbPlay.setChecked(false);
                    }
                    final ViewHodler finalMViewHodler3 = mViewHodler;
                    // The play button carries its own row's progress bar as a tag so the listener
                    // can find it without the holder.
                    mViewHodler.rbPlay.setTag(mViewHodler.pb);
                    mViewHodler.rbPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking a new button while audio plays first unchecks the previous
                            // button, whose own listener then calls pausePlay to stop the player.
                            if (isChecked && mediaPlayer != null && mediaPlayer.isPlaying() && btnPlay != null) {
                                btnPlay.setChecked(false);
                            }
                            // Switching to a different row also resets the old row's progress bar;
                            // this must happen before pb is reassigned below, otherwise the new
                            // row's bar would be reset instead.
                            if (isChecked && btnPlay != null && playIndex != position) {
                                btnPlay.setChecked(false);
                                pb.setProgress(0);
                            }
                            // Points the shared playback fields at this row; a null voice length
                            // becomes 0, which later stops the download handler from auto-playing.
                            pb = (ProgressBar) buttonView.getTag();
                            btnPlay = finalMViewHodler3.rbPlay;
                            playIndex = position;
                            voiceLenth = voiceLen != null ? voiceLen : 0;

                            // For voice marks the tv_content value is the audio's download
                            // address, passed to initVoicePlay together with the news id that
                            // names the local file.
                            if (isChecked) {
                                LogUtil.i("markdev",content);
                                initVoicePlay(content, newsId + "", voiceLenth);

                            } else {
                                pausePlay();
                            }
                        }
                    });
                    break;

                default:
                    break;
            }

            // Sign-in rows render a fixed prefix, the address, a space and the content, then
            // colour the tail: the whole content for most types, only the last 3 characters for
            // the hi type and the last 5 for the low-battery type.
            switch (type){
                case ITEM_SIGNIN:
                case ITEM_SIGNIN_SAFE:
                case ITEM_SIGNIN_DUCHE:
                case ITEM_SIGNIN_HAPPY:
                case ITEM_SIGNIN_SAD:
                case ITEM_SIGNIN_MEETING:
                case ITEM_SIGNIN_KISS:
                case ITEM_SIGNIN_HELP:
                    String temp="我在"+address+" "+content;
                    SpannableStringBuilder style=new SpannableStringBuilder(temp);
                    // The span starts at temp.length() - content.length(); with an address "Park"
                    // and content "ok" the 2-character content is the coloured tail.
                    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_f36c60)),temp.length()-content.length(),temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHodler.tvContent.setText(style);
                    break;
                case ITEM_SIGNIN_HI:
                    String temp1="我在"+address+" "+content;
                    SpannableStringBuilder style1=new SpannableStringBuilder(temp1);
                    style1.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_f36c60)),temp1.length()-3,temp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHodler.tvContent.setText(style1);
                    break;
                case ITEM_SIGNIN_LOWBATTERY:
                    String temp2="我在"+address+" "+content;
                    SpannableStringBuilder style2=new SpannableStringBuilder(temp2);
                    style2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_f36c60)),temp2.length()-5,temp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mViewHodler.tvContent.setText(style2);
                    break;
            }
            // A liked row shows the filled heart; a null or false cb_commented shows the outline
            // heart.
            if (isLiked != null&&isLiked == true) {
                mViewHodler.rbLike.setImageResource(R.drawable.ic_notice_heart_s);
            } else {
                mViewHodler.rbLike.setImageResource(R.drawable.ic_notice_heart_f);
            }
            // A one-element array lets the inner click listener dismiss the popup, which is only
            // assigned after startLikeComment returns.
            final PopupWindow[] popupWindow = {null};
            final ImageView btnLike = mViewHodler.rbLike;
            final GridView gv=mViewHodler.gridView;
            mViewHodler.rbLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取屏幕位置
                    int[] location = new int[2];
                    int differ = 0;
                    // The last row is never scrolled; for other rows the distance from the
                    // button's screen y to the screen bottom is compared with the minimum gap, for
                    // example a 1920px screen, y of 1600 and a 570px minimum give differ = 320 -
                    // 570 = -250, so the list scrolls 250px over 500ms.
                    if (position != mData.size() - 1) {
                        btnLike.getLocationOnScreen(location);
                        int margin_bottom = PHONE_HEIGHT_PX - location[1];
                        LogUtil.i("markdev", "Phone height = " + PHONE_HEIGHT_PX + " btnLike y is " + location[1] + " Min_Margin_bottom = " + MIN_MARGIN_BOTTOM_DIMEN +"position = "+position);
                        differ = margin_bottom - MIN_MARGIN_BOTTOM_DIMEN;

                        if (differ < 0) {
                            mListView.smoothScrollBy(Math.abs(differ), 500);
                        }
                    }
                    btnLike.getLocationInWindow(location);

                    // When the list was scrolled the popup's y is raised by |differ + 20|, which
                    // is 230px in the example above; otherwise the button's window position is
                    // used as is.
                    popupWindow[0] = UserOperationUtil.startLikeComment(mContext, btnLike, location[0], differ < 0 ? location[1] - Math.abs(differ + 20) : location[1], mData.size() - 1,position, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toLike(position,btnLike, v,newsId,likedData,gv);

                            popupWindow[0].dismiss();


                        }
                    });

                }
            });
            // The grid adapter is built on the same likedData list that toLike later changes, so
            // refreshLikedList only has to notify it.
            IntimacyLikedAdapter adapter=new IntimacyLikedAdapter(mContext,likedData,R.layout.item_intimacy_liked,new String[]{"img_avatar","attitude"},new int[]{R.id.img_avatar,R.id.img_attitude});
            mViewHodler.gridView.setAdapter(adapter);
            mViewHodler.btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the row's coordinates on the default EventBus so whichever subscriber
                    // handles BackMapCamera can move the map there.
                    EventBus.getDefault().post(new BackMapCamera(latitude,longitude));
                }
            });

            // Generic binding in the manner of SimpleAdapter; it runs last, so any id listed in
            // mTo replaces text or images set earlier in this method.
            for (int i = 0; i < count; i++) {
                final View v = mViewHodler.viewMap.get(to[i]);
                if (v != null) {
                    final Object data = dataSet.get(from[i]);
                    // Null values are bound as an empty string, so the ViewBinder and setViewValue
                    // never receive null text.
                    String text = data == null ? "" : data.toString();
                    if (text == null) {
                        text = "";
                    }

                    boolean bound = false;
                    // A ViewBinder that returns true takes over the view completely; returning
                    // false falls back to the built-in rules in setViewValue.
                    if (binder != null) {
                        bound = binder.setViewValue(v, data, text);

                    }

                    if (!bound) {
                        setViewValue(v, data, text);
                    }
                }
            }
        }
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    /**
     * Only notifies the grid's current adapter; the list and view arguments are not read, because
     * the adapter already holds the same list object.
     */
    private void refreshLikedList(List<HashMap<String, Object>> list, GridView gridView, View view) {
        BaseAdapter baseAdapter = (BaseAdapter) gridView.getAdapter();
        baseAdapter.notifyDataSetChanged();
    }

    private DownloadTask downloadTask;

    /**
     * Plays the cached file when it is long enough, otherwise deletes it and calls itself again,
     * which then takes the download branch; for example a 5400ms file rounds to 5s against an
     * expected 5.6s that rounds to 6, so the file is fetched again.
     */
    private void initVoicePlay(String markerUrl, String newsId, Double len) {
        isPause = false;
        // The local file name comes only from the news id, so each voice mark is cached once under
        // the AMR directory.
        String filePath = AndroidUtil.getAMRFilePath() + "/" + newsId + ".amr";
        File voiceFile = new File(filePath);
        this.filePath = filePath;
        if (voiceFile.exists()) {
            try {
                // getAmrDuration's result is divided by 1000.0 and rounded, giving whole seconds
                // to compare with the rounded expected length.
                int voiceLength = (int) Math.round(AndroidUtil.getAmrDuration(voiceFile) / 1000.0);
                if (voiceLength >= (int) Math.round(len)) {
                    play();
                } else {
                    voiceFile.delete();
                    initVoicePlay(markerUrl, newsId, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // After the download finishes, the handler's message starts playback if the row was
            // not paused meanwhile.
            downLoadMarkerVoice(voiceFile, markerUrl, newsId, handler);
        }


    }

    private MediaPlayer mediaPlayer;
    /**
     * Expected length in seconds of the audio being played; the progress bar's maximum is ten
     * times this, one step for each 100ms tick.
     */
    private double voiceLenth;
    /**
     * Cleared when playback is requested and set by pausePlay or on completion; the download
     * handler checks it so unchecking a row before its download ends prevents the late start.
     */
    private boolean isPause = true;

    /**
     * Releases any previous player, then prepares the cached file synchronously and starts it; for
     * a 6-second clip the bar's maximum is 60, and the ticker raises it by one every 100ms.
     */
    private void play() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            pb.setMax((int) (voiceLenth * 10));
            pb.setProgress(1);
            mediaPlayer.start();
            isPause = false;
            Log.d("GZB", "play");
            handlerPlaying.post(runnablePlaying);
            // On completion the ticker stops, the bar resets and btnPlay is unchecked; unchecking
            // fires that button's listener, which then calls pausePlay.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("GZB", "onCompletion");

                    isPause = true;
                    handlerPlaying.removeCallbacks(runnablePlaying);
                    pb.setProgress(0);
                    playIndex = -1;
                    btnPlay.setChecked(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops rather than pauses, so the next check of a play button goes through initVoicePlay and
     * play() again with a new player.
     */
    private void pausePlay() {
        try {
            isPause = true;

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                handlerPlaying.removeCallbacks(runnablePlaying);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the progress ticker; runnablePlaying is posted here and its callbacks are removed on
     * stop and on completion.
     */
    Handler handlerPlaying = new Handler();
    private Object lock1 = new Object();
    private String filePath;

    /**
     * Starts a single-thread DownloadTask into the per-news file unless it already exists; the
     * handler passed in receives its progress messages.
     */
    public void downLoadMarkerVoice(File voiceFile, String markerUrl, String nesId, Handler downLoadHandler) {

        String path = AndroidUtil.getAMRFilePath() + "/" + nesId + ".amr";

        int downloadTN = 1;
        if (!voiceFile.exists()) {
            downloadTask = new DownloadTask(markerUrl, downloadTN, path, downLoadHandler);
            downloadTask.start();
        }

    }

    /**
     * Each progress message computes the percentage from the latest downloadTask, for example 512
     * of 1024 bytes gives 50; only exactly 100 counts as finished and may start playback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
// 获得下载的百分比
            int size = Double.valueOf(downloadTask.getDownloadedSize() * 1.0 / downloadTask.getFileSize() * 100).intValue();
            if (size == 100) {
                synchronized (lock1) {
                    // Plays only when a positive length was set and the row was not paused while
                    // downloading.
                    if (voiceLenth > 0 && !isPause) {
                        play();
                    }
                }

                Log.d("GZB", "下载完成！");
            } else {
                Log.d("GZB", "当前进度:" + size + "%");
            }
        }
    };

    /**
     * Advances the bar by one step and reschedules itself 100ms later until the bar reaches its
     * maximum, saving each value in playProgress for re-bound rows.
     */
    Runnable runnablePlaying = new Runnable() {

        @Override
        public void run() {
            if (pb.getProgress() < pb.getMax()) {
                handlerPlaying.postDelayed(runnablePlaying, 100);
                Log.d("GZB", "pb.getProgress()" + pb.getProgress());
                pb.setProgress(pb.getProgress() + 1);
                playProgress = pb.getProgress();
            }

        }

    };

    /**
     * Maps the tapped reaction button to an attitude from 1 to 5, with 0 for any other id, skips
     * the request when the current user already holds that same attitude, and otherwise sends it
     * and merges the result locally.
     */
    private void toLike(final int position, ImageView btnLike, View view, final long newsId, final List<HashMap<String,Object>> likedData, final GridView gv) {
        int attitude = 0;
        switch (view.getId()) {
            case R.id.btn_angle:
                attitude = 1;
                break;
            case R.id.btn_cry:
                attitude = 2;
                break;
            case R.id.btn_happy:
                attitude = 3;
                break;
            case R.id.btn_smile:
                attitude = 4;
                break;
            case R.id.btn_love:
                attitude = 5;
                break;
        }
        final int finalAttitude = attitude;


        // Entries are matched on "user_id" against the current user's id, and the stored attitude
        // is compared with the value UserOperationUtil.getAtitudeType gives for the chosen
        // attitude.
        for (int i = 0; i < likedData.size(); i++) {
            if (likedData.get(i).get("user_id").equals(Data.getMyInfo().getId())) {
                if ((int)likedData.get(i).get("attitude")==UserOperationUtil.getAtitudeType(finalAttitude))
                return;
            }
        }

        NewsAPI.setNewsLike(newsId, attitude, new com.lanrivan.circle.api2.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                super.onSuccess(data);

                // The success path marks the row as liked in mData, so a later rebind shows the
                // filled heart.
                mData.get(position).put("cb_commented", true);
                boolean isFind=false;

                // An existing entry of the current user gets the new attitude image and the
                // current time; without one, a new entry with id, attitude image and avatar is
                // appended, so each user appears at most once via this path.
                for (int i = 0; i < likedData.size(); i++) {
                    if (likedData.get(i).get("user_id").equals(Data.getMyInfo().getId())) {
                        likedData.get(i).put("attitude", getAtitudeType(finalAttitude));
                        likedData.get(i).put("tv_time", DateUtil.getStandardDate(new Date()));
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {

                    HashMap<String, Object> ha = new HashMap<String, Object>();
                    ha.put("user_id", Data.getMyInfo().getId());
                    ha.put("attitude", getAtitudeType(finalAttitude));
                    ha.put("img_avatar", Data.getMyInfo().getAvatarUrl());
                    likedData.add(ha);
                }
                Log.d("GZB", "liekedData size = " + likedData.size());
                // View updates are posted to mHandler so they run on the thread that created the
                // adapter, whichever thread delivers the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnLike.setImageResource(R.drawable.ic_notice_heart_s);
                        refreshLikedList(likedData, gv, view);
                    }
                });

            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
            }
        });
    }

    /**
     * 把点赞的序号转变成图片
     *
     * @param attitude
     * @return
     */
    private int getAtitudeType(int attitude) {
        // Attitudes 1 to 5 map to the angry, cry, happy, smile and love images; any other value,
        // such as the 0 from an unknown button, falls back to the love image.
        int resId = R.drawable.ic_love_notice_love;
        switch (attitude) {
            case 1:
                resId = R.drawable.ic_love_notice_angry;
                break;
            case 2:
                resId = R.drawable.ic_love_notice_cry;

                break;
            case 3:
                resId = R.drawable.ic_love_notice_happy;
                break;
            case 4:
                resId = R.drawable.ic_love_notice_smile;
                break;
            case 5:
                resId = R.drawable.ic_love_notice_love;
                break;
        }
        return resId;
    }

    private void setViewValue(View v, Object data, String text) {
        // Checkable views take a Boolean directly, Checkable text views take the text, and any
        // other pairing throws.
        if (v instanceof Checkable) {
            if (data instanceof Boolean) {
                ((Checkable) v).setChecked((Boolean) data);
            } else if (v instanceof TextView) {
                setViewText((TextView) v, text);
            } else {
                throw new IllegalStateException(v.getClass().getName() + " should be bound to a Boolean, not a "
                        + (data == null ? "<unknown type>" : data.getClass()));
            }
        } else if (v instanceof TextView) {
            setViewText((TextView) v, text);
            // Badge views stay hidden for empty text or 0, show the number from 1 to 9 and show
            // "9+" above that, so 12 becomes "9+"; non-empty text must parse as an integer.
            if (v instanceof BadgeView) {
                ((BadgeView) v).setVisibility(View.INVISIBLE);
                if (!text.equals("")) {
                    int temp = Integer.valueOf(text);
                    ((BadgeView) v).setVisibility(View.VISIBLE);
                    if (temp == 0) {
                        text = "";
                        setViewText((TextView) v, text);
                        ((BadgeView) v).setVisibility(View.INVISIBLE);
                    } else if (temp > 9) {
                        text = "9+";
                        setViewText((TextView) v, text);
                    } else {
                        text = temp + "";
                        setViewText((TextView) v, text);
                    }
                }
            }
        } else if (v instanceof ImageView) {
            // Circular avatars first get the default avatar, which stays visible if the later
            // image load does not replace it.
            if (v instanceof CircleImageView) {
                ((ImageView) v).setImageResource(R.drawable.ic_default_avatar);
            }
            // An Integer is used as a resource id and a Drawable is set directly; anything else
            // goes through its text form.
            if (data instanceof Integer) {
                setViewImage((ImageView) v, (Integer) data);
            } else if (data instanceof Drawable) {
                ((ImageView) v).setImageDrawable((Drawable) data);

            } else {
                setViewImage((ImageView) v, text);
            }
        } else {
            throw new IllegalStateException(v.getClass().getName() + " is not a " +
                    " view that can be bounds by this SimpleAdapter");
        }



    }

    /**
     * Returns the {@link ViewBinder} used to bind data to views.
     *
     * @return A ViewBinder or null if the binder does not exist.
     * @see #setViewBinder(ViewBinder)
     */
    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * Sets the binder used to bind data to views.
     *
     * @param viewBinder The binder used to bind data to views.
     * @see #getViewBinder()
     */
    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Called by bindView() to set the image for an ImageView but only if
     * there is no existing ViewBinder or if the existing ViewBinder cannot
     * handle binding to an ImageView.
     * <p/>
     * The value is used directly as the image resource id of the ImageView.
     * <p/>
     * To customize image binding, use setViewBinder().
     *
     * @param v     ImageView to receive an image.
     * @param value the value retrieved from the data set
     * @see #setViewImage(ImageView, String)
     */
    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    /**
     * Called by bindView() to set the image for an ImageView but only if
     * there is no existing ViewBinder or if the existing ViewBinder cannot
     * handle binding to an ImageView.
     * <p/>
     * This method is called instead of setViewImage(ImageView, int) if
     * the supplied data is not an int or Integer.
     * <p/>
     * The value is first parsed as a resource id. If that fails, it is
     * loaded as an image address through the app's bitmap loader.
     * <p/>
     * To customize image binding, use setViewBinder().
     *
     * @param v     ImageView to receive an image.
     * @param value the value retrieved from the data set.
     * @see #setViewImage(ImageView, int)
     */
    public void setViewImage(ImageView v, String value) {
        try {
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            App.bitmapUtils.display(v, value);
        }
    }

    /**
     * Called by bindView() to set the text for a TextView but only if
     * there is no existing ViewBinder or if the existing ViewBinder cannot
     * handle binding to a TextView.
     * <p/>
     * Intended to be overridden by Adapters that need to filter strings
     * retrieved from the database.
     *
     * @param v    TextView to receive text
     * @param text the text to be set for the TextView
     */
    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every caller shares one filter and its snapshot of the
        // unfiltered data.
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    /**
     * This class can be used by external clients of this adapter to bind
     * values to views.
     * <p/>
     * You should use this class to bind values to views that are not
     * directly supported by this adapter or to change the way binding
     * occurs for views supported by this adapter.
     *
     * @see #setViewImage(android.widget.ImageView, int)
     * @see #setViewImage(android.widget.ImageView, String)
     * @see #setViewText(android.widget.TextView, String)
     */
    public interface ViewBinder {
        /**
         * Binds the specified data to the specified view.
         * <p/>
         * When binding is handled by this ViewBinder, this method must return true.
         * If this method returns false, the adapter will attempt to handle
         * the binding on its own.
         *
         * @param view               the view to bind the data to
         * @param data               the data to bind to the view
         * @param textRepresentation a safe String representation of the supplied data:
         *                           it is either the result of data.toString() or an empty String but it
         *                           is never null
         * @return true if the data was bound to the view, false otherwise
         */
        boolean setViewValue(View view, Object data, String textRepresentation);
    }

    /**
     * Looks a view up through the holder's id cache, falling back to findViewById on the row and
     * caching the result.
     */
    protected View getViewFromViewHolder(IntimacyCircleAdapter.ViewHodler viewholder, View view, int id) {
        View imageView = viewholder.viewMap.get(id);
        if (imageView == null) {
            imageView = view.findViewById(id);
            viewholder.viewMap.put(id, imageView);
        }
        return imageView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every scroll state change is logged, and states other than touch scrolling are logged a
        // second time.
        LogUtil.i(this, "onScrollStateChanged:" + scrollState);
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            LogUtil.i(this, "onScrollStateChanged:" + scrollState);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * <p>
     * A filter that keeps only the items having a word in one of the bound
     * fields that starts with the supplied prefix.
     * </p>
     */
    private class SimpleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken once, from whatever mData holds on the first filter pass.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(mData);
            }

            // An empty or null prefix returns the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Map<String, ?>> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is case-insensitive: the prefix and each word are lower-cased, so "Jo"
                // keeps a row whose field reads "Mary jones".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(count);

                for (int i = 0; i < count; i++) {
                    Map<String, ?> h = unfilteredValues.get(i);
                    if (h != null) {

                        int len = mTo.length;

                        fields:
                        for (int j = 0; j < len; j++) {
                            // Every mapped field value must be a non-null String, since it is cast
                            // and then split on single spaces.
                            String str = (String) h.get(mFrom[j]);

                            String[] words = str.split(" ");
                            int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                String word = words[k];

                                if (word.toLowerCase().startsWith(prefixString)) {
                                    // The labelled break adds a row at most once, as soon as any
                                    // word of any field matches.
                                    newValues.add(h);
                                    break fields;
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mData = (List<Map<String, Object>>) results.values;
            // A non-empty result refreshes the list; an empty one invalidates it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Per-row view references found once in bindView and stored as the row's tag; viewMap holds
     * the views named in mTo, keyed by their ids.
     */
    public static class ViewHodler {
        public ImageView imgAvatar;
        public TextView tvName;
        public TextView tvContent;
        public TextView tvDistance;
        public TextView btnLocation;
        public TextView tvTime;
        public ImageView rbLike;
        public ImageView tvLoc;
        public GridView gridView;
        public CheckBox rbPlay;
        public HashMap<Object, View> viewMap = new HashMap<Object, View>();
        public ProgressBar pb;
        public TextView tvTitle;
        public ImageView imgFlag;
        public ImageView imgBg;
        public TextView tvMarkerTime;
        public ImageView imgLoc;

    }


}
