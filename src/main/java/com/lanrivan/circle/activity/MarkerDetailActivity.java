/*
 * Shows one map marker passed in the launching intent as the serialized "marker" extra, with its
 * address, author name, date, and either its text or its voice recording. For voice markers,
 * initVoicePlay looks for a cached AMR file named after the voice key and prepares a MediaPlayer
 * from it. Otherwise a tap on voice_control starts a DownloadTask whose progress messages return
 * through handler, and at 100% handler calls initVoicePlay again. Play and pause toggle on
 * isPaused while runnablePlaying advances prog_play every 100 ms. The delete and back-to-map
 * buttons post events on the default EventBus and close the screen.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.MarkerBackMap;
import com.lanrivan.circle.event.MarkerDelete;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * 标记详情
 */
public class MarkerDetailActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.username_text)
	TextView username_text;
	@ViewInject(R.id.marker_time_text)
	TextView marker_time_text;
	@ViewInject(R.id.username_voice)
	TextView username_voice;
	@ViewInject(R.id.marker_time_voice)
	TextView marker_time_voice;
	@ViewInject(R.id.text_line)
	ImageView text_line;
	@ViewInject(R.id.marker_text)
	TextView marker_text;
	@ViewInject(R.id.text_length)
	TextView text_length;
	@ViewInject(R.id.prog_play)
	ProgressBar prog_play;
	@ViewInject(R.id.voice_control)
	ImageView voice_control;
	@ViewInject(R.id.layout_text)
	View layout_text;
	@ViewInject(R.id.layout_voice)
	View layout_voice;
	@ViewInject(R.id.layout_more)
	View layout_more;
	@ViewInject(R.id.layout_voice_download)
	View layout_voice_download;
	@ViewInject(R.id.prog_voice_download)
	ProgressBar prog_voice_download;
	@ViewInject(R.id.cancel)
	View cancel;
	@ViewInject(R.id.marker_backmap)
	View marker_backmap;
	@ViewInject(R.id.marker_delete)
	View marker_delete;
	@ViewInject(R.id.marker_address)
	TextView address;
	
	private Context context;
	private Marker marker;
	private MediaPlayer mediaPlayer;
	private File voiceFile;
	/**
	 * Length in whole seconds, rounded from the millisecond duration; prog_play's max is ten times
	 * this, so each runnablePlaying tick stands for 0.1 s.
	 */
	private int voiceLength = 0;
	private boolean isPaused = true;
	/**
	 * Stays true until a cached file is found or a download reaches 100%; onClick uses it to
	 * choose between downloading and toggling playback.
	 */
	private boolean isNeedLoadDown = true;//默认需要联网下载录音
	
	Handler handlerPlaying = new Handler();
	/**
	 * Schedules its next run before incrementing, and stops rescheduling once progress reaches
	 * max. A 7 s clip gives max 70, so the bar fills after about 70 ticks; pause, completion and
	 * onDestroy remove pending runs.
	 */
	Runnable runnablePlaying = new Runnable() {
		
		public void run() {
			if(prog_play.getProgress()<prog_play.getMax()){
				handlerPlaying.postDelayed(runnablePlaying, 100);
				prog_play.setProgress(prog_play.getProgress() + 1);
			}
			
		}
	};
	
	DownloadTask downloadTask;
	
	/**
	 * Every message other than MSG_FAILED is treated as a progress report from downloadTask.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloadTask.MSG_FAILED) {
				layout_voice_download.setVisibility(View.GONE);
				return;
			}
			int progress = 0;
			// Percent of bytes downloaded, truncated by intValue: 30000 of 60000 gives 50, and
			// 99.9 stays 99, so only a complete file counts as done.
			progress = Double.valueOf((downloadTask.getDownloadedSize()*1.0/downloadTask.getFileSize())*100).intValue();
			if(progress == 100){
				//下载完成！
				isNeedLoadDown = false;
				
				try {
					// Milliseconds over 1000, rounded: 2600 ms gives 3. When this rounds to 0 the
					// player is not set up here.
					voiceLength = (int)Math.round(AndroidUtil.getAmrDuration(voiceFile)/1000.0);
					if(voiceLength > 0){
						Log.d("GZB", "timelength:"+voiceLength);
						prog_play.setMax(voiceLength*10);
						voice_control.setEnabled(true);
						// Re-reads the now-present file, recomputes the length and builds the
						// MediaPlayer.
						initVoicePlay(marker);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Removes the touch-blocking overlay shown by downLoadVoice.
				layout_voice_download.setVisibility(View.GONE);
					
				Log.d("GZB", "下载完成！");
			}
			else{
				Log.d("GZB", "当前进度:"+progress+"%");
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_marker_detail);
		ViewUtils.inject(this);
		context = this;
		//设置虚线
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_map_tab_line);
		// Tiles the dashed-line bitmap across the full screen width.
		text_line.setImageBitmap(AndroidUtil.createRepeater(DeviceUtil.getPhoneWidhtPx(), bitmap));
		
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		// Text wins: a marker with non-empty text never shows the voice layout. The voice branch
		// needs both a non-empty voice key and a positive length.
		marker = (Marker)getIntent().getSerializableExtra("marker");
		if(marker != null){
			address.setText(marker.getAddress());
			String userName = "";
			User user = Data.getUser(marker.getUserId());
			if(user != null && StringUtil.isNotEmpty(user.getShowName())){
				userName = user.getShowName();
			}
			if(marker.getText() != null && marker.getText().length() > 0){
				layout_text.setVisibility(View.VISIBLE);
				marker_text.setText(marker.getText());
				marker_text.setMovementMethod(ScrollingMovementMethod.getInstance());
				// Counter shows the text length against a limit of 1000.
				text_length.setText("（"+marker.getText().length()+"/1000）");
				username_text.setText(userName);
				
				marker_time_text.setText(" | "+DateUtil.getTimeString(DateUtil.SimpleDateFormat_YYYYMMDD_, marker.getCreateTime()));
			}
			else if(marker.getVoice() != null && marker.getLength() != null && 
					marker.getLength().intValue() > 0 && marker.getVoice().length()>0){
				username_voice.setText(userName);
				marker_time_voice.setText(" | "+DateUtil.getTimeString(DateUtil.SimpleDateFormat_YYYYMMDD_, marker.getCreateTime()));
				layout_voice.setVisibility(View.VISIBLE);
				voice_control.setOnClickListener(this);
				initVoicePlay(marker);
			}
		}
	}
	/**
	 * 初始化播放器
	 * @param marker
	 */
	private void initVoicePlay(Marker marker){
		// Same path downLoadVoice writes to, so a finished download is found here.
		String filePath = AndroidUtil.getAMRFilePath()+"/"+marker.getVoice()+".amr";
		voiceFile = new File(filePath);
		if(voiceFile.exists()){
			isNeedLoadDown = false;
			//计算录音长度
			try {
				voiceLength = (int)Math.round(AndroidUtil.getAmrDuration(voiceFile)/1000.0);
				
				// A duration that rounds to 0 disables the control, but the player is still
				// prepared.
				if(voiceLength > 0){
					prog_play.setMax(voiceLength*10);
					voice_control.setEnabled(true);
				}else{
					voice_control.setEnabled(false);
				}
				mediaPlayer = new MediaPlayer();
		        mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();//等待流同步完成
			} catch (IOException e) {
				e.printStackTrace();
				if(mediaPlayer != null){
					mediaPlayer.release();
					mediaPlayer = null;
				}
				voiceFile.delete();
				isNeedLoadDown = true;
				voice_control.setEnabled(true);
			}
			
			
			
		}
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed first so none runs after the player is released.
		handlerPlaying.removeCallbacks(runnablePlaying);
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@OnClick({R.id.voice_control,R.id.cancel,R.id.marker_delete,R.id.marker_backmap})
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.voice_control:
				// Without a local file, a tap downloads; once one exists, it toggles play and
				// pause on isPaused.
				if(isNeedLoadDown){
					//联网下载文件
					downLoadVoice();
				}
				else{
					if(isPaused){
						play();
					}else{
						pausePlay();
					}
				}
				break;
			case R.id.cancel:
				layout_more.setVisibility(View.GONE);
				break;
			case R.id.marker_delete:
				if(marker != null){
					// On success the screen finishes, then MarkerDelete carries the marker to
					// listeners; failure only shows a tip.
					MarkerAPI.delete(marker.getId(), new com.lanrivan.circle.api2.Callback<Void>(){
						@Override
						public void onSuccess(Void data) {
							finish();
							EventBus.getDefault().post(new MarkerDelete(marker));
							super.onSuccess(data);
						}

						@Override
						public void onFailure(String code, String message) {
							TipUtil.show("删除失败，请重试！");
							super.onFailure(code, message);
						}
					});
				}
				
				break;
			case R.id.marker_backmap:
				// Opens the main screen and posts MarkerBackMap so the map can go to the marker;
				// the screen finishes whether or not there are coordinates.
				if(marker != null && marker.getLatlng() != null){
					IntentOperationUtil.startMainActivity(MarkerDetailActivity.this);
					EventBus.getDefault().post(new MarkerBackMap(marker));
					
				}else{
					TipUtil.show("该标记没有坐标！");
				}
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 播放音频
	 */
	private void play(){
		try {

	        // Play the audio
	        mediaPlayer.start();
	        // Ticking starts at once. Pause keeps the bar where it is, so resuming continues from
	        // there, while completion resets the icon, stops ticks and zeroes the bar.
	        handlerPlaying.postDelayed(runnablePlaying, 0);
	        isPaused = false;
	        voice_control.setImageResource(R.drawable.ic_tab_details_stop);
	        Log.d("GZB", "play");
	        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.d("GZB", "onCompletion");
					isPaused = true;
					voice_control.setImageResource(R.drawable.ic_tab_details_play);
					handlerPlaying.removeCallbacks(runnablePlaying);
					prog_play.setProgress(0);
				}
			});
		}

		catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * 暂停播放
	 */
	private void pausePlay(){
		try {
			if(mediaPlayer != null){
				mediaPlayer.pause();
		        isPaused = true;
		        voice_control.setImageResource(R.drawable.ic_tab_details_play);
		        handlerPlaying.removeCallbacks(runnablePlaying);
		        Log.d("GZB", "pause");
			}
		}

		catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * 停止播放
	 */
	private void stopPlay(){
		try {
			if(mediaPlayer != null){
				mediaPlayer.stop();
		        isPaused = true;
		        voice_control.setImageResource(R.drawable.ic_tab_details_play);
		        handlerPlaying.removeCallbacks(runnablePlaying);
		        Log.d("GZB", "pause");
			}
		}

		catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * 下载语音文件
	 */
	private void downLoadVoice(){
		String path = AndroidUtil.getAMRFilePath()+"/"+marker.getVoice()+".amr";
		// Relies on voiceFile set by initVoicePlay, and starts a download only when the file is
		// not on disk.
		if(!voiceFile.exists()){
			downloadTask = new DownloadTask(marker.getVoice_url(), 1, path, handler);
			downloadTask.start();
			// Sizes the spinner to voice_control and places it on top. Y adds the parent's top
			// because voice_control's top is relative to its parent.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) prog_voice_download.getLayoutParams();
			lp.height = voice_control.getHeight();
			lp.width = voice_control.getWidth();
			View view = (View)voice_control.getParent();
			
			prog_voice_download.setLayoutParams(lp);
			prog_voice_download.setX(voice_control.getLeft());
			prog_voice_download.setY(voice_control.getTop()+view.getTop());
			layout_voice_download.setVisibility(View.VISIBLE);
			// Consumes every touch, so the screen is blocked until handler hides the overlay.
			layout_voice_download.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}});
		}
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.detail_marker, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings_delete:
				// Shows the action panel; touching it anywhere hides it again.
				layout_more.setVisibility(View.VISIBLE);
				layout_more.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						layout_more.setVisibility(View.GONE);
						return true;
					}});
				break;
			default:
				break;
		}
			
		return super.onOptionsItemSelected(item);
	}
}
