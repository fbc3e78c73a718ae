/*
 * Shows one news item passed in through the intent extra "news" as a HashMap. It sets the
 * background and which widgets are visible from the item's numeric "type", and lists the reactions
 * stored under "list_comments". A popup lets the user add a reaction; on success the shared list
 * is changed in place, a NewsComment event carrying the list and the "position" extra is posted,
 * and the adapter is refreshed. For voice marks, a checkbox plays an AMR file cached under
 * AndroidUtil.getAMRFilePath(), downloading it first when it is absent. The progress bar counts
 * tenths of a second, and playback state is shared through isPause, filePath, voiceLenth and
 * mediaPlayer.
 */
package com.lanrivan.circle.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.SimpleAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.NewsComment;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The views below are bound by ViewUtils.inject in onCreate, so none of them may be touched before
 * that call.
 */
public class IntimacyDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_distance)
    TextView tv_distance;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.img_avatar)
    CircleImageView img_avatar;
    @ViewInject(R.id.img_flag)
    ImageView img_flag;
    @ViewInject(R.id.img_bg)
    ImageView img_bg;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.btn_location)
    TextView btn_location;
    @ViewInject(R.id.list)
    ListView mListView;
    @ViewInject(R.id.rb_mark)
    ImageView rb_mark;
    @ViewInject(R.id.rb_play)
    CheckBox rb_play;
    @ViewInject(R.id.progressBar)
    ProgressBar pb;
    @ViewInject(R.id.tv_marker_time)
    TextView tv_marker_time;
    private android.content.Context mContext = this;
    /**
     * The item being shown. Keys follow the layout ids ("tv_name", "tv_title", ...) plus "type",
     * "news_id", "voice_length" and "list_comments".
     */
    private HashMap<String, Object> mNews;
    private SimpleAdapter mCommentsAdapter;
    /**
     * The same list object that is stored in mNews under "list_comments". toLike edits it in
     * place, so the adapter and the posted NewsComment event all see one list.
     */
    private List<HashMap<String, Object>> mListComments;
    /**
     * Holds the reaction popup so the inner click listener can dismiss it after toLike runs.
     */
    private PopupWindow mPopupWindow;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set by initVoicePlay and read by play(). It must point at the cached AMR file before play()
     * is called.
     */
    private String filePath;
    /**
     * The current voice download. The download handler reads its sizes to work out the percentage.
     */
    private DownloadTask downloadTask;
    /**
     * Expected voice length in seconds. play() multiplies it by 10 to get the progress-bar
     * maximum, and the download handler only starts playback when it is positive.
     */
    private double voiceLenth;
    /**
     * These constants are compared with mNews "type" in init to choose the layout for each kind of
     * item.
     */
    private final int ITEM_CREATE_CIRCLE = 1001;
    private final int ITEM_JOIN_CIRCLE = 1002;
    private final int ITEM_EXIT_CIRCLE = 1003;
    private final int ITEM_KICKOUT_CIRCLE = 1004;

    // 签到相关
    private final int ITEM_SHUOSHUO = 2001; // 说说
    private final int ITEM_SIGNIN = 3001; // 签到
    private final int ITEM_SIGNIN_SAFE = 3002; // 签到
    private final int ITEM_SIGNIN_DUCHE = 3003; // 签到
    private final int ITEM_SIGNIN_HAPPY = 3004; // 签到
    private final int ITEM_SIGNIN_SAD = 3005; // 签到
    private final int ITEM_SIGNIN_MEETING = 3006; // 签到
    private final int ITEM_SIGNIN_KISS = 3007; // 签到
    private final int ITEM_SIGNIN_HI = 3008; // 签到
    private final int ITEM_SIGNIN_HELP = 4001; // 签到
    private final int ITEM_SIGNIN_LOWBATTERY = 4002; // 签到

    // 地点相关
    private final int ITEM_CREATE_PLACE = 5001;
    private final int ITEM_EDIT_PLACE = 5002;
    private final int ITEM_DEL_PLACE = 5003;
    private final int ITEM_ENTRY_PLACE = 5004;
    private final int ITEM_LEAVE_PLACE = 5005;
    // 留言相关
    private final int ITEM_CREATE_TEXT_MARK = 6001;
    private final int ITEM_DEL_MARK = 6002;
    private final int ITEM_CREATE_VOICE_MARK = 6003;
    // 清单相关
    private final int ITEM_CREATE_LIST = 7001;
    private final int ITEM_FINISH_LIST = 7002;
    private final int ITEM_RESUME_LIST = 7003;
    private final int ITEM_DEL_LIST = 7004;
    /**
     * Mirrors the progress bar on every tick, so init can restore the bar if a player is already
     * running.
     */
    private int playProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intimacy_detail);
        // Binds the annotated views. It has to run before init(), which writes to them.
        ViewUtils.inject(this);
        init();
        // Runs after init(), because init() is where mListComments is read out of mNews.
        initListComments(false);
    }

    @Override
    protected void onDestroy() {
        // Setting isPause stops the download handler from starting playback after the screen is
        // gone. Removing the callbacks stops the progress ticks.
        isPause = true;
        handlerPlaying.removeCallbacks(runnablePlaying);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void init() {
        // Assumes the extras and the "news" entry are present. A missing entry makes every
        // mNews.get below throw.
        mNews = (HashMap<String, Object>) getIntent().getExtras().getSerializable("news");
        // Defaults to -1. The value is only passed on in the NewsComment event so the receiver can
        // find which item changed.
        position = getIntent().getExtras().getInt("position", -1);
        // May be null. The play listener falls back to 0 in that case, and a length of 0 keeps the
        // download handler from starting playback.
        final Double voiceLen = (Double) mNews.get("voice_length");
        final Long newsId = (Long) mNews.get("news_id");
        final Boolean isLiked = (Boolean) mNews.get("cb_commented");
        mListComments = (List<HashMap<String, Object>>) mNews.get("list_comments");
        final String title = (String) mNews.get("tv_title");
        final String content = (String) mNews.get("tv_content");
        // These unboxing casts throw if "img_flag" or "type" is missing from the map.
        final int flagImg = (int) mNews.get("img_flag");
        final int type = (int) mNews.get("type");
        final String address = (String) mNews.get("tv_location");
        final Double latitude = (Double) mNews.get("str_latitude");
        final Double longitude = (Double) mNews.get("str_longitude");
        tv_name.setText((String) mNews.get("tv_name"));
        tv_title.setText((String) mNews.get("tv_title"));
        tv_distance.setText((String) mNews.get("tv_distance"));
        tv_time.setText((String) mNews.get("tv_time"));
        tv_content.setText((String) mNews.get("tv_content"));
        btn_location.setText((String) mNews.get("btn_location"));
        App.bitmapUtils.display(img_avatar, (String) mNews.get("img_avatar"));
        // A null "cb_commented" counts as not liked, so the empty heart is shown.
        if (isLiked != null && isLiked) {
            rb_mark.setImageResource(R.drawable.ic_notice_heart_s);
        } else {
            rb_mark.setImageResource(R.drawable.ic_notice_heart_f);

        }
        rb_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // The popup is anchored at the heart's window coordinates. The inner listener
                // receives the reaction button that was tapped, and toLike turns that button's id
                // into an attitude.
                mPopupWindow = UserOperationUtil.startLikeComment(mContext, v, location[0], location[1], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toLike(rb_mark, v, newsId, mListComments);
                        // Runs even when toLike returns early for a repeated reaction, so the
                        // popup always closes after a choice.
                        mPopupWindow.dismiss();
                    }
                });
            }
        });
        if (flagImg != 0) {
            img_flag.setImageResource(flagImg);
        } else {
            img_flag.setVisibility(View.GONE);
        }
        // Hides the distance when it holds the literal marker string. "tv_distance" must not be
        // null here.
        if (((String) mNews.get("tv_distance")).equals("未知")) {
            tv_distance.setVisibility(View.GONE);
        }
        // Picks the background image and the visible widgets for each item type. A type that
        // matches no case keeps the values from the layout.
        switch (type) {
            case ITEM_CREATE_CIRCLE:
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                img_bg.setImageResource(R.drawable.bg_notice_circly);
                btn_location.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                break;
            case ITEM_JOIN_CIRCLE:
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                img_bg.setImageResource(R.drawable.bg_notice_new);
                btn_location.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                break;
            case ITEM_EXIT_CIRCLE:
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                img_bg.setImageResource(R.drawable.bg_notice_out);
                btn_location.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);

                break;
            case ITEM_KICKOUT_CIRCLE:
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.GONE);
                img_bg.setImageResource(R.drawable.bg_notice_out);
                btn_location.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);

                break;
            // The sign-in types show a background picture plus the content text. The content text
            // is replaced with colored text by the second switch below.
            case ITEM_SIGNIN:  //签到
                img_bg.setImageResource(R.drawable.bg_notice_sign);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_SAFE:
                img_bg.setImageResource(R.drawable.bg_notice_safe);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_DUCHE:
                img_bg.setImageResource(R.drawable.bg_notice_ducar);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_HAPPY:
                img_bg.setImageResource(R.drawable.bg_notice_happy);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_SAD:
                img_bg.setImageResource(R.drawable.bg_notice_sad);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_MEETING:
                img_bg.setImageResource(R.drawable.bg_notice_meet);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_KISS:
                img_bg.setImageResource(R.drawable.bg_notice_kiss);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_HI:
                img_bg.setImageResource(R.drawable.bg_notice_hi);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_HELP:
                btn_location.setVisibility(View.GONE);
                img_bg.setImageResource(R.drawable.bg_notice_help);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            case ITEM_SIGNIN_LOWBATTERY:
                img_bg.setImageResource(R.drawable.bg_notice_battery);
                tv_title.setVisibility(View.GONE);
                btn_location.setVisibility(View.GONE);
                img_bg.setVisibility(View.VISIBLE);
                tv_content.setVisibility(View.VISIBLE);
                break;
            // Place types show the location button and hide the title. The content was already set
            // from the same key earlier in init.
            case ITEM_CREATE_PLACE:
                btn_location.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                tv_content.setText(content);
                break;
            case ITEM_EDIT_PLACE:
                tv_content.setText(content);
                btn_location.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                break;
            case ITEM_DEL_PLACE:
                tv_content.setText(content);
                btn_location.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                break;
            case ITEM_ENTRY_PLACE:
                tv_content.setText(content);
                btn_location.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                break;
            case ITEM_LEAVE_PLACE:
                btn_location.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                break;
            // Text marks show the title and content and hide every voice control.
            case ITEM_CREATE_TEXT_MARK:
                img_bg.setVisibility(View.GONE);
                tv_marker_time.setVisibility(View.GONE);
                tv_content.setVisibility(View.VISIBLE);
                rb_play.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                break;
            // Voice marks hide the content text, because "tv_content" holds the download URL of
            // the audio rather than readable text.
            case ITEM_CREATE_VOICE_MARK:
                img_bg.setVisibility(View.GONE);
                tv_content.setVisibility(View.GONE);
                tv_marker_time.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                pb.setVisibility(View.VISIBLE);
                rb_play.setVisibility(View.VISIBLE);
                try {
                    // Truncates the length, so 12.7 seconds shows as 12. A null voiceLen throws,
                    // the exception is caught, and the label keeps its layout text.
                    tv_marker_time.setText(voiceLen.intValue() + "″");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Restores a running playback: the bar gets the same maximum as in play() and the
                // last ticked progress.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    rb_play.setChecked(true);
                    pb.setMax((int) (voiceLenth * 10));
                    pb.setProgress(playProgress);
                } else {
                    rb_play.setChecked(false);
                }
                rb_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                        // play() sizes the progress bar from voiceLenth, so it must be set before
                        // playback starts.
                        voiceLenth = voiceLen != null ? voiceLen : 0;
                        // Checking the box starts the fetch-or-play path with the URL from
                        // "tv_content" and a file name built from the news id.
                        if (isChecked) {
                            LogUtil.i("voice_mark", content);
                            initVoicePlay(content, newsId + "", voiceLenth);
                        } else {
                            // Unchecking stops playback, and the bar is reset here because
                            // pausePlay leaves it alone. play()'s completion listener unchecks the
                            // box, which also reaches this branch.
                            pausePlay();
                            pb.setProgress(0);
                        }
                    }
                });
                break;
            default:
        }
        // For sign-in types the content becomes "我在" + address + " " + content, with a
        // fixed-length tail colored. For example, a 20-character message gets indices 18 and 19
        // colored in the first group.
        switch (type) {
            case ITEM_SIGNIN:
            case ITEM_SIGNIN_SAFE:
            case ITEM_SIGNIN_DUCHE:
            case ITEM_SIGNIN_HAPPY:
            case ITEM_SIGNIN_SAD:
            case ITEM_SIGNIN_MEETING:
            case ITEM_SIGNIN_KISS:
            case ITEM_SIGNIN_HELP:
                String msg = "我在" + address + " " + content;
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_f36c60));
                builder.setSpan(redSpan, msg.length() - 2, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.setText(builder);
                break;
            // This type colors the last 3 characters instead of 2.
            case ITEM_SIGNIN_HI:
                String srtContent = "我在" + address + " " + content;
                SpannableStringBuilder builderContent = new SpannableStringBuilder(srtContent);
                ForegroundColorSpan redContentSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_f36c60));
                builderContent.setSpan(redContentSpan, srtContent.length() - 3, srtContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.setText(builderContent);
                break;
            // This type colors the last 5 characters.
            case ITEM_SIGNIN_LOWBATTERY:
                String srtLowBatterContent = "我在" + address + " " + content;
                SpannableStringBuilder builderLowBatterContent = new SpannableStringBuilder(srtLowBatterContent);
                ForegroundColorSpan LowBatterContent = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_f36c60));
                builderLowBatterContent.setSpan(LowBatterContent, srtLowBatterContent.length() - 5, srtLowBatterContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.setText(builderLowBatterContent);
                break;
            default:

        }
    }

    /**
     * True when no playback is wanted. initVoicePlay and play clear it, and pausePlay, completion,
     * errors and onDestroy set it.
     */
    private boolean isPause = true;
    private Handler mHandler = new Handler();
    private int position = -1;

    /**
     * The adapter is built only once and only when there is at least one reaction. Each key is
     * bound to the view id at the same index. Passing true refreshes the list after mListComments
     * changes.
     */
    private void initListComments(boolean isEdit) {
        if (mListComments != null && mListComments.size() > 0) {
            if (mCommentsAdapter == null) {
                mCommentsAdapter = new SimpleAdapter(this, mListComments, R.layout.item_intimacy_detail_liked,
                        new String[]{"tv_name", "tv_time", "img_avatar", "attitude"},
                        new int[]{R.id.tv_name, R.id.tv_time, R.id.img_avatar, R.id.img_attitude});
                mListView.setAdapter(mCommentsAdapter);
            }
        }

        if (isEdit) {
            mCommentsAdapter.notifyDataSetChanged();
        }
    }

    private void initVoicePlay(final String markerUrl,
                               final String newsId, final Double len) {
        // Cleared first so that a download finishing later knows playback is still wanted.
        isPause = false;
        final String filePath = AndroidUtil.getAMRFilePath() + "/"
                + newsId + ".amr";
        File voiceFile = new File(filePath);
        this.filePath = filePath;
        // With no cached file, the download is started and the handler starts play() when it
        // reports 100%.
        if (!voiceFile.exists()) {
            downLoadMarkerVoice(voiceFile, markerUrl, newsId, handler);
        } else {
            try {
                // Compares the file's duration, rounded to whole seconds, with the expected
                // length. For example, 11600 ms becomes 12 against an expected 11.7, which rounds
                // to 12, so the file plays. A 5000 ms file against 12 is treated as incomplete.
                int voiceLength = (int) Math.round(AndroidUtil.getAmrDuration(voiceFile) / 1000.0);
                if (voiceLength >= (int) Math.round(len)) {
                    play();
                } else {
                    // 本地文件不完整，删除后重新下载
                    voiceFile.delete();
                    // After the delete, this recursive call finds no file and takes the download
                    // branch, so it recurses at most once.
                    initVoicePlay(markerUrl, newsId, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only tells the grid's adapter that its data changed. The grid's adapter must be a
     * BaseAdapter for the cast to work.
     */
    private void refreshLikedList(List<HashMap<String, Object>> list, GridView gridView, View view) {
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }


    private void play() {
        try {
            // Releases any earlier player so that only one MediaPlayer holds the file at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // The bar counts tenths of a second. A 12.0 s voice gives a maximum of 120, and at one
            // tick per 100 ms that covers 12 s.
            pb.setMax((int) (voiceLenth * 10));
            pb.setProgress(1);
            mediaPlayer.start();
            isPause = false;
            Log.d("GZB", "play");
            // Starts the 100 ms ticking that moves the bar along while the audio plays.
            handlerPlaying.post(runnablePlaying);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("GZB", "onCompletion");
                    // Stops the ticks and resets the bar. Unchecking rb_play then fires its
                    // listener, which calls pausePlay on the finished player.
                    isPause = true;
                    handlerPlaying.removeCallbacks(runnablePlaying);
                    pb.setProgress(0);
                    rb_play.setChecked(false);
                }
            });
        } catch (Exception e) {
            // Any failure to set up, prepare or start resets the state and the UI, so the checkbox
            // does not stay checked without audio.
            e.printStackTrace();
            isPause = true;
            rb_play.setChecked(false);
            pb.setProgress(0);
        }

    }

    /**
     * Uses stop() rather than pause(). The next check goes through play(), which builds a new
     * player that starts from the beginning.
     */
    private void pausePlay() {
        try {
            isPause = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // Ticks are only removed when the player was still playing. If it already
                // finished, the completion listener removed them.
                handlerPlaying.removeCallbacks(runnablePlaying);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Guards the isPause and voiceLenth check in the download handler together with the play()
     * call it leads to.
     */
    private Object lock1 = new Object();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Turns the byte counts into a whole percentage. For example, 512 of 1024 bytes gives
            // 50. downloadTask is assigned before the download starts, so it is set when messages
            // arrive.
            int progress = Double.valueOf(downloadTask.getDownloadedSize() * 1.0 / downloadTask.getFileSize() * 100).intValue();
            if (progress == 100) {
                synchronized (lock1) {
                    // Plays only if the user has not unchecked the box while the download ran,
                    // because pausePlay sets isPause.
                    if (voiceLenth > 0 && !isPause) {
                        play();
                    }
                }
                Log.d("GZB", "下载完成！");
            } else {
                Log.d("GZB", "当前进度:" + progress + "%");
            }
        }

    };

    Handler handlerPlaying = new Handler();

    /**
     * Each run queues the next run before it advances the bar by one tenth of a second. The loop
     * ends once the bar reaches its maximum.
     */
    Runnable runnablePlaying = new Runnable() {

        @Override
        public void run() {
            // 每 100ms 推进一次播放进度
            if (pb.getProgress() < pb.getMax()) {
                handlerPlaying.postDelayed(runnablePlaying, 100);
                Log.d("GZB", "pb.getProgress()" + pb.getProgress());
                pb.setProgress(pb.getProgress() + 1);
                playProgress = pb.getProgress();
            }
        }
    };

    /**
     * Rebuilds the same cache path as initVoicePlay from the news id. The file argument is only
     * used to check that it does not exist yet.
     */
    public void downLoadMarkerVoice(File voiceFile, final String marker,
                                    final String nesId, final Handler downLoadHandler) {
        String path = AndroidUtil.getAMRFilePath() + "/"
                + nesId + ".amr";
        Integer downloadTN = 1;
        if (!voiceFile.exists()) {
            // Passes 1 as the second argument, and passes the handler that receives progress
            // messages for this download.
            downloadTask = new DownloadTask(marker, downloadTN, path, downLoadHandler);
            downloadTask.start();
        }
    }

    private void toLike(final ImageView btnLike, View view, final long newsId,
                        final List<HashMap<String, Object>> likedData) {
        // Maps the tapped popup button to an attitude code from 1 to 5. Any other id leaves 0, and
        // that 0 is still sent.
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
        for (int i = 0; i < likedData.size(); i++) {
            // Stored attitudes are in the form returned by UserOperationUtil.getAtitudeType, so
            // the new choice is converted before comparing. If the current user already reacted
            // the same way, no request is sent.
            if (likedData.get(i).get("user_id").equals(Data.getMyInfo().getId()) && (int) likedData.get(i).get("attitude") == UserOperationUtil.getAtitudeType(finalAttitude)) {
                // 已用相同表态点过
                return;
            }
        }
        NewsAPI.setNewsLike(newsId, attitude, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                super.onSuccess(data);
                // The heart turns solid only after the server accepts the reaction.
                rb_mark.setImageResource(R.drawable.ic_notice_heart_s);

                boolean isFind = false;
                // Each user has at most one entry: an existing entry gets its attitude and time
                // replaced instead of getting a second row.
                for (int i = 0; i < likedData.size(); i++) {
                    if (likedData.get(i).get("user_id").equals(Data.getMyInfo().getId())) {
                        likedData.get(i).put("attitude", UserOperationUtil.getAtitudeType(finalAttitude));
                        likedData.get(i).put("tv_time", DateUtil.getStandardDate(new Date()));
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) {
                    HashMap<String, Object> ha = new HashMap<>();
                    ha.put("user_id", Data.getMyInfo().getId());
                    ha.put("tv_name", Data.getMyInfo().getNickname());
                    ha.put("attitude", UserOperationUtil.getAtitudeType(finalAttitude));
                    ha.put("img_avatar", Data.getMyInfo().getAvatarUrl());
                    ha.put("tv_time", DateUtil.getStandardDate(new Date()));
                    // A new reaction is inserted at index 0, so the newest reaction appears first.
                    likedData.add(0, ha);
                }

                // Shares the changed list and the item's position, so the screen that opened this
                // one can update its own copy.
                EventBus.getDefault().post(new NewsComment(likedData, position));

                // Passing true makes the adapter redraw the list that was just changed in place.
                initListComments(true);
            }

            @Override
            public void onFailure(String code, String message) {
                // A failure only calls the superclass handler. The heart and the list stay as they
                // were.
                super.onFailure(code, message);
            }
        });
    }

}
