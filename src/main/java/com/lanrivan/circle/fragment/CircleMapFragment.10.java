package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DownloadTask;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.BadgeView;
import com.lanrivan.circle.view.ElasticHorScrView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CircleMapFragment extends BaseFragment implements
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnPOIClickListener {
	private AMap aMap;
	private LatLng markerCenterLatLng;
	private com.lanrivan.circle.bean.Marker lastselectMarker;
	private LatLng lastCameraFinishLatLng;

	private com.lanrivan.circle.bean.Marker currentMarkerMap;

	@ViewInject(R.id.layout_topinfo)
	View layout_topinfo;
	@ViewInject(R.id.check_net)
	View check;
	@ViewInject(R.id.marker_username)
	TextView marker_username;
	@ViewInject(R.id.marker_time)
	TextView marker_time;
	@ViewInject(R.id.hs_mebmer)
	ElasticHorScrView hs_mebmer;// 底部的列表
	@ViewInject(R.id.userinfo)
	View userinfo;
	@ViewInject(R.id.markerinfo)
	View markerinfo;
	@ViewInject(R.id.layout_marker_text)
	View layout_marker_text;
	@ViewInject(R.id.layout_marker_voice)
	View layout_marker_voice;
	@ViewInject(R.id.button_top)
	View button_top;
	@ViewInject(R.id.marker_play)
	ImageView marker_play;
	@ViewInject(R.id.voice_play)
	ImageView voice_play;
	@ViewInject(R.id.btn_detail)
	View btn_detail;
	@ViewInject(R.id.btn_navi)
	View btn_navi;
	@ViewInject(R.id.marker_text)
	TextView marker_text;
	@ViewInject(R.id.layout_voice_download)
	View layout_voice_download;
	@ViewInject(R.id.layout_btn2)
	View layout_btn2;
	@ViewInject(R.id.prog_play_v)
	ProgressBar prog_play_v;
	@ViewInject(R.id.prog_voice_download_v)
	ProgressBar prog_voice_download_v;
	private BadgeView chatBadge;
	private MediaPlayer mediaPlayer;
	private File voiceFile;
	private int width;
	private int height;
	private CircleMember currentCircleMember;
	/**
	 * Both maps share the same id keys and are cleared together, so they stay in step.
	 */
	private HashMap<Long, com.lanrivan.circle.bean.Marker> markerHashMap;
	private HashMap<Long, Marker> markerMapMarkerHashMap;
	private int voiceLength;
	Handler markerHandler;
	Runnable markerRunnable;

	private boolean isNavigationMove;
	DownloadTask downloadTask;
	private boolean isPaused;
	private boolean isNeedLoadDown;
	Handler downLoadHandler;

	Handler handlerPlaying;
	Runnable runnablePlaying;

	/**
	 * 提示条显示的状态0-显示/8-隐藏
	 */
	int viewState;
	/**
	 * Like viewState, 0 means visible and 8 means hidden, matching View.VISIBLE and View.GONE.
	 */
	int checkState;
	int btn_topState;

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

	/**
	 * Switches the map to place-detail mode. The action bar, tip bar and member list are hidden,
	 * and the circle panel and navigation are moved back.
	 */
	private void showTabInfo(Marker marker, Place place) {
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		if (check.getVisibility() == View.VISIBLE) {
			check.setVisibility(View.GONE);
		}
		if (hs_mebmer.getVisibility() == View.VISIBLE) {
			hs_mebmer.setVisibility(View.GONE);
		}

		CircleFragment circleFragment = (CircleFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.container);
		// 当CircleFragment为true,及底下的列表出现时时，需要复位，使其恢复原位
		if (circleFragment.isFragmentMove()) {
			circleFragment.setIsFragmentMove(false);
			circleFragment.setFragmentHeight(false);
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		// Lowers the navigation only once per detail session.
		if (!isNavigationMove) {
			isNavigationMove = true;
			mainActivity.setNavigationHeight(false);
		}
		/* 此为点击地图Marker，进入地图详情时显示的提示信息 */
		userinfo.setVisibility(View.GONE);
		markerinfo.setVisibility(View.VISIBLE);
		layout_voice_download.setVisibility(View.GONE);
		// Slides the info panel in only when it is not already visible, so tapping another marker
		// does not replay it.
		if (layout_topinfo.getVisibility() != View.VISIBLE) {
			layout_topinfo.setVisibility(View.VISIBLE);
			Animation animationDown = AnimationUtils.loadAnimation(
					getActivity(), R.anim.marker_up);
			animationDown.setFillAfter(true);
			layout_topinfo.clearAnimation();
			layout_topinfo.startAnimation(animationDown);
		}
		selectMarkerbgcolorChange_place(place, true);

		// An unknown user or an empty name leaves the name blank.
		String userName = "";
		User user = Data.getUser(place.getUser_id());
		if (user != null && StringUtil.isNotEmpty(user.getShowName())) {
			userName = user.getShowName();
		} else {
			Log.d("GZB", "userName:" + userName + ",id:" + place.getUser_id());
		}
		marker_username.setText(userName);
		marker_time.setText(DateUtil.getTimeString(
				DateUtil.SimpleDateFormat__YYYYMMDDHHMM,
				place.getCreate_time()));

		layout_marker_voice.setVisibility(View.GONE);
		layout_marker_text.setVisibility(View.VISIBLE);
		marker_text.setText("@" + place.getName());

		btn_detail.setOnClickListener(this);
		btn_navi.setOnClickListener(this);

		/* 移动到当前marker */
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(place.getLatlng(), aMap
						.getCameraPosition().zoom, 0, 0)), 500, null);
	}

	/**
	 * Zero clears and hides the badge, and more than 9 shows "9+". A negative count shows the
	 * number and leaves the visibility unchanged.
	 */
	public void setChatUnMsgCount(int unReadMsgCount) {

		if (chatBadge != null) {
			if (unReadMsgCount > 0)
				chatBadge.setVisibility(View.VISIBLE);
			if (unReadMsgCount == 0) {
				chatBadge.setText("");
				chatBadge.setVisibility(View.INVISIBLE);
			} else if (unReadMsgCount > 9) {
				chatBadge.setText("9+");
			} else {
				chatBadge.setText(unReadMsgCount + "");
			}
		}

	}

	private void initVoicePlay(com.lanrivan.circle.bean.Marker currentMarkerMap2) {
		// 判断是否下载
		String path = AndroidUtil.getAMRFilePath() + "/"
				+ currentMarkerMap2.getVoice() + ".amr";
		voiceFile = new File(path);
		if (voiceFile.exists()) {
			isNeedLoadDown = false;
			try {
				// 计算音频播放器的长度

				int max = (int) Math.ceil((AndroidUtil
						.getAmrDuration(voiceFile)) / 100.0);
				voiceLength = (int) Math.round(AndroidUtil
						.getAmrDuration(voiceFile) / 1000.0);
				// Play stays disabled when the rounded length is 0, which means any duration under
				// 500.
				if (voiceLength > 0)
					marker_play.setEnabled(true);
				else
					marker_play.setEnabled(false);

				prog_play_v.setMax(max);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// A missing file only sets the flag here; the download starts in downLoadVoice.
			isNeedLoadDown = true;
		}
	}

	/** 下载 */
	private void downLoadVoice() {
		String path = AndroidUtil.getAMRFilePath() + "/"
				+ lastselectMarker.getVoice() + ".amr";
		final int downloadThreadNum = 1;
		if (!voiceFile.exists()) {
			downloadTask = new DownloadTask(lastselectMarker.getVoice_url(),
					downloadThreadNum, path, downLoadHandler);
			downloadTask.start();// 开始执行下载任务
			prog_voice_download_v.setVisibility(View.VISIBLE);
		}

	}

	private void play() {
		try {
			mediaPlayer.start();// 重新播放
			// A delay of 0 starts the progress updates at once.
			handlerPlaying.postDelayed(runnablePlaying, 0);
			isPaused = false;
			voice_play.setImageResource(R.drawable.ic_tab_map_details_stop);
			Log.d("GZB", "play");

			// On completion the icon, the progress runnable and the bar return to the stopped
			// state, just as stopPlay leaves them.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.d("GZB", "onCompletion");
							isPaused = true;
							voice_play
									.setImageResource(R.drawable.ic_tab_map_details_play);
							handlerPlaying.removeCallbacks(runnablePlaying);
							prog_play_v.setProgress(0);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pausePlay() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				isPaused = true;
				voice_play.setImageResource(R.drawable.ic_tab_map_details_play);
				handlerPlaying.removeCallbacks(runnablePlaying);
				Log.d("GZB", "pause");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void stopPlay() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				isPaused = true;
				voice_play.setImageResource(R.drawable.ic_tab_map_details_play);
				handlerPlaying.removeCallbacks(runnablePlaying);
				prog_play_v.setProgress(0);
				Log.d("GZB", "stop");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads markers only at zoom 13 or closer, and only after the camera has moved more than
	 * 2000 m since the last load. For example, a 1500 m pan at zoom 14 keeps the markers already
	 * shown.
	 */
	private void refreshMarkerMap(CameraPosition cameraPosition, boolean isCode) {
		// -1 means there is no earlier load center, which always forces a reload.
		float bb = -1;
		if (lastCameraFinishLatLng == null) {
			lastCameraFinishLatLng = cameraPosition.target;
		} else {
			bb = AMapUtils.calculateLineDistance(cameraPosition.target,
					lastCameraFinishLatLng);
		}

		// A code-driven change forces a reload by faking a 5000 m move.
		if (isCode) {
			bb = 5000;
		}

		if (cameraPosition.zoom >= 13 && (bb == -1 || bb > 2000)) {
			if (markerMapMarkerHashMap != null) {
				Iterator<Map.Entry<Long, Marker>> iter = markerMapMarkerHashMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, Marker> entry = iter.next();
					Marker mk = entry.getValue();
					mk.remove();
				}
				markerMapMarkerHashMap.clear();
				markerHashMap.clear();
			}
			markerCenterLatLng = cameraPosition.target;
			if (markerCenterLatLng != null) {
				markerHandler.postDelayed(markerRunnable, 0);
			}
			lastCameraFinishLatLng = cameraPosition.target;
		} else if (cameraPosition.zoom < 13) {
			if (markerMapMarkerHashMap != null) {
				Iterator<Map.Entry<Long, Marker>> iter = markerMapMarkerHashMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, Marker> entry = iter.next();
					Marker mk = entry.getValue();
					mk.remove();
				}
				markerMapMarkerHashMap.clear();
				markerHashMap.clear();
			}
			lastCameraFinishLatLng = null;
		}
	}

	public void setContent(int type, boolean isShow) {
		// The tip bar is only used while no member or marker is selected; otherwise it is always
		// hidden.
		if (currentCircleMember == null && currentMarkerMap == null) {
			View showView = getLayoutInflater().inflate(R.layout.view_check_net, null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_btn2
					.getLayoutParams();
			// When the tip is shown, layout_btn2 moves down by the tip's height so the two do not
			// overlap.
			if (isShow) {
				check.setVisibility(View.VISIBLE);
				checkState=0;
				lp.setMargins(lp.leftMargin, (int)
						(getActivity()
								.getResources()
								.getDimension(R.dimen.top110) + check
								.getHeight()), lp.rightMargin, lp.bottomMargin);
			} else {
				check.setVisibility(View.GONE);
				checkState=8;
				lp.setMargins(
						lp.leftMargin,
						(int) (getActivity().getResources().getDimension(
								R.dimen.top110)), lp.rightMargin,
						lp.bottomMargin);
			}
			layout_btn2.setLayoutParams(lp);

			// Type 1 covers no network, 2 bad network, 3 location off and 4 sharing. Any other
			// type only adjusts the margin.
			switch (type) {
			case 1: {
				final View layout_net = check.findViewById(R.id.layout_net);
				if (layout_net != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_net.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);
						} else {
							layout_net.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}
				}
			}
				break;
			case 2: {
				View layout_net_bad = check.findViewById(R.id.layout_net_bad);
				if (layout_net_bad != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_net_bad.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);

						} else {
							layout_net_bad.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
			case 3: {
				View layout_location = check.findViewById(R.id.layout_location);
				if (layout_location != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_location.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);
							TextView location2 = (TextView) showView
									.findViewById(R.id.textView_loaction2);
							location2.getPaint().setFlags(
									Paint.UNDERLINE_TEXT_FLAG);
							location2.getPaint().setAntiAlias(true);
							// This replaces any earlier click listener on the tip bar, so a tap
							// opens the system location settings.
							check.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// 调用系统设置的源
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							});
						} else {
							layout_location.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
			case 4: {
				View layout_share = check.findViewById(R.id.layout_share);
				if (layout_share != null) {
					if (showView.getVisibility() != viewState) {
						if (isShow) {
							layout_share.setVisibility(View.VISIBLE);
							showView.setVisibility(View.VISIBLE);
							TextView share2 = (TextView) showView
									.findViewById(R.id.textView_share2);
							share2.getPaint().setFlags(
									Paint.UNDERLINE_TEXT_FLAG);
							share2.getPaint().setAntiAlias(true);
							// This replaces any earlier click listener on the tip bar, so a tap
							// opens circle management.
							check.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									IntentOperationUtil
											.startCircleManage(getActivity());
								}
							});
						} else {
							layout_share.setVisibility(View.GONE);
							showView.setVisibility(View.GONE);
						}
					}

				}
			}
			break;
			default:
				;
				break;
			}

		} else {
			check.setVisibility(View.GONE);
		}
	}

	public void showButtonTop(boolean isShow) {
		if (isShow) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button_top
					.getLayoutParams();
			// Sits one pixel up into the action bar's bottom edge.
			lp.setMargins(0, getActionBar().getHeight() - 1, 0, 0);
			button_top.setLayoutParams(lp);
			button_top.setVisibility(View.VISIBLE);
			// Slides in only when coming from the hidden state. The field starts at 0, so the
			// first show does not animate.
			if(btn_topState==8){
			Animation animationDown = AnimationUtils.loadAnimation(
					getActivity(), R.anim.top_button_down);
			animationDown.setFillAfter(true);
			button_top.clearAnimation();
			button_top.startAnimation(animationDown);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) layout_btn2
					.getLayoutParams();
			lp2.setMargins(lp2.leftMargin, lp2.topMargin + check.getHeight(),
					lp2.rightMargin, lp2.bottomMargin);
			layout_btn2.setLayoutParams(lp2);
			layout_btn2.setVisibility(View.VISIBLE);
			}
			btn_topState=0;
		} else {
			if (btn_topState == 0) {
				Animation animationUp = AnimationUtils.loadAnimation(
						getActivity(), R.anim.top_button_up);
				animationUp.setFillAfter(true);
				button_top.clearAnimation();
				button_top.startAnimation(animationUp);

				// The button is set to GONE only when the animation ends, so the slide-up stays
				// visible.
				animationUp.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						button_top.clearAnimation();
						button_top.setVisibility(View.GONE);
					}
				});
			}
			layout_btn2.setVisibility(View.GONE);
		}
		btn_topState = isShow ? 0 : 8;
	}

	/**
	 * Returns the button's Y position, cut to an int, not its height.
	 */
	public int getButtonTopHeight() {
		return (int) button_top.getY();
	}

	@Override
	public void onPOIClick(Poi poi) {
		Log.d("GZB", "POI:" + poi.getName());
	}

	boolean isBottomButtonVisibility;
	boolean isHSMemberVisibility;
	boolean isanimationDown;
	boolean isanimationUp;

	private void setBottomButtonVisibility(boolean visibility) {
		// Does nothing while the fragment is detached from its activity.
		if (getActivity() != null) {
			CircleFragment circleFragmen = ((MainActivity) getActivity())
					.getCircleFragment();
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hs_mebmer
					.getLayoutParams();
			if (visibility) {
				if (!isBottomButtonVisibility) {
					// When shown, the member list is pinned to the parent bottom and its ABOVE
					// rule is removed.
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lp.addRule(RelativeLayout.ABOVE, 0);
					hs_mebmer.setLayoutParams(lp);

					Animation animationDown = AnimationUtils.loadAnimation(
							getActivity(), R.anim.ll_member_down);
					animationDown.setFillAfter(true);
					animationDown
							.setInterpolator(new AnticipateOvershootInterpolator());
					animationDown.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							hs_mebmer.setVisibility(View.VISIBLE);
							hs_mebmer.clearAnimation();
							isanimationDown = true;
							isanimationUp = false;
						}
					});
					hs_mebmer.clearAnimation();
					hs_mebmer.startAnimation(animationDown);
				}
				isBottomButtonVisibility = true;
				circleFragmen.setBottomButtonVisibility(visibility);
			} else {
				Log.d("GZB", "setBottomButtonVisibility false");
				// isanimationUp keeps a finished hide from being played again.
				if ((isBottomButtonVisibility || !isHSMemberVisibility)
						&& !isanimationUp) {

					Animation animationUp = AnimationUtils.loadAnimation(
							getActivity(), R.anim.ll_member_up);
					animationUp.setFillAfter(true);
					animationUp.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
							hs_mebmer.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							hs_mebmer.clearAnimation();
							// Once the list is hidden, it is anchored above layout_topinfo again
							// instead of the bottom.
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
							lp.addRule(RelativeLayout.ABOVE,
									layout_topinfo.getId());
							hs_mebmer.setLayoutParams(lp);

							isanimationDown = false;
							isanimationUp = true;
						}
					});
					hs_mebmer.clearAnimation();
					hs_mebmer.startAnimation(animationUp);
				}
				isBottomButtonVisibility = false;
				circleFragmen.setBottomButtonVisibility(visibility);
			}
			showButtonTop(visibility);
			isHSMemberVisibility = true;
		}

	}

	/**
	 * Hides the member list at once with no animation and marks it as not shown. backToStatus is
	 * not read.
	 */
	private void setBottomButtonVisibility(boolean visibility,
			boolean backToStatus) {
		CircleFragment circleFragmen = ((MainActivity) getActivity())
				.getCircleFragment();
		hs_mebmer.clearAnimation();
		hs_mebmer.setVisibility(View.GONE);
		isHSMemberVisibility = false;
		circleFragmen.setBottomButtonVisibility(visibility);
		showButtonTop(visibility);
	}

	/**
	 * A member with no location or no last time counts as too long without an update.
	 */
	private boolean isTooLongNoUpdate_24(CircleMember circleMember) {
		return circleMember.getLocation() == null
				|| circleMember.getLocation().getLastTime() == null
				|| DateUtil.isTooLong_24(circleMember.getLocation()
						.getLastTime().getTime());
	}

	private boolean isTooLongNoUpdate_2(CircleMember circleMember) {
		return circleMember.getLocation() == null
				|| circleMember.getLocation().getLastTime() == null
				|| DateUtil.isTooLong_2(circleMember.getLocation()
						.getLastTime().getTime());
	}

	public void setTopButtonVisibility(boolean visibility) {
		// The injected views are null until the view is created.
		if (button_top != null) {
			if (visibility) {
				button_top.setVisibility(View.VISIBLE);
			} else {
				button_top.setVisibility(View.GONE);
				button_top.postInvalidate();
			}
		}
	}

	/**
	 * Replays a map click with no point, then map and marker setup, then the map-loaded step, in
	 * that order.
	 */
	public void circleToSwitch() {
		onMapClick(null);
		initMap();
		initCheckListMarker();
		onMapLoaded();
	}
}
