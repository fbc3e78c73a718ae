/*
 * Shows one user's profile page: a header with avatar, status icons, address and alias, above a
 * paged list of that user's posts fetched through NewsAPI. onCreateView inflates the layout, wires
 * a ZoneListView and the unread-chat badge, then calls getData(0L). getData waits REFRESHTIME and
 * requests the latest posts, and setAdapterForThis builds the header once through initHead before
 * binding the list. Pulling up calls getHistoryData with the smallest loaded id to append older
 * posts, while header refresh and the post-created callback reload the first page. The onEvent
 * handlers repaint the header, alias, list items and badge, and the bottom buttons dial, check in,
 * open the history map or open chat.
 */
package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.ImageListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.HistoryMapActivity;
import com.lanrivan.circle.adapter.PathAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.component.ZoneListView;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.AliasEdit;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.event.FriendRefreshed;
import com.lanrivan.circle.event.UpdateItem;
import com.lanrivan.circle.event.UserBehaviorDeleted;
import com.lanrivan.circle.im.event.NewMsg;
import com.lanrivan.circle.im.event.ResetMsg;
import com.lanrivan.circle.service.WeatherListener;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.BadgeView;
import com.lanrivan.circle.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint is suppressed because the class has constructors with parameters, and the user, location
 * and circle passed to them are kept only in fields.
 */
@SuppressLint("ValidFragment")
public class HomePageFragment extends BaseZoneFragment implements
		View.OnClickListener, BaseZoneFragment.onShuoShuoCreated,
		PullToRefreshBase.OnRefreshListener2<ImageListView>,
		ImageListView.OnRefreshListener {

	private CircleImageView iv_avactar;
	private ImageView img_battery;
	private ImageView img_wifi;
	private ImageView img_weather;
	private TextView tv_nickname;
	private TextView tv_alias;
	private TextView tv_phone;
	private TextView tv_edit_alias;
	private TextView tv_temperature;
	private TextView tv_address;
	private TextView tv_lasttime;
	/**
	 * Kept in a field so the alias API success callback can dismiss the dialog that started it.
	 */
	private Dialog dialog;
	/**
	 * This and imgFgLoader live inside the header, so both stay null until initHead has run once.
	 */
	private ProgressBar pb_loader;
	private ImageView imgFgLoader;
	private View view;
	/**
	 * Inflated at most once; the null check in initHead keeps the header from being added to the
	 * list twice.
	 */
	private View head;
	private View footer;
	/**
	 * Shown for other users' pages; swapped for bottom_my_menu when the page is the signed-in
	 * user's own.
	 */
	@ViewInject(R.id.bottom_menu)
	View bottom_menu;
	@ViewInject(R.id.bottom_my_menu)
	View bottom_my_menu;

	/**
	 * Whose page this is; initHead and most click branches dereference it without a null check.
	 */
	private User userInfo;
	private Location userLocation;
	private BadgeView chatBadge;
	
	/**
	 * Cleared in onCreateView before any data arrives, so every successful load hides the loading
	 * view.
	 */
	private boolean isShowFirst = true;
	/**
	 * Set once a page shorter than 20 entries arrives, so the end-of-list footer is added only
	 * once.
	 */
	private boolean noFooter = false;
	private ImageListView dataListView;
	/**
	 * Zero means initHead reads the member from the current circle instead of a specific one.
	 */
	private Long circleId = 0L;
	/**
	 * getHistoryData sends its request only while this is false.
	 */
	private boolean isLoad = false;
	// 刷新时间
	private final int REFRESHTIME = 1000;
	/**
	 * Runs the delayed latest-news request; its pending callbacks are cleared in onDestroyView.
	 */
	private Handler mHandler = new Handler();

	public HomePageFragment() {
		super();
	}

	public HomePageFragment(User userInfo, Location userLocation) {
		super();
		this.userInfo = userInfo;
		this.userLocation = userLocation;
	}

	public HomePageFragment(User userInfo, Long circleId, Location userLocation) {
		super();
		this.userInfo = userInfo;
		this.userLocation = userLocation;
		this.circleId = circleId;
	}

	private ZoneListView pathListView;
	private LayoutInflater layoutInflater;
	private ArrayList<Behavior> baviorList;
	private List<HashMap<String, Object>> list;
	private PathAdapter.OnClickChildView mPathAdapterClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for inflating the header and footer later, outside onCreateView.
		layoutInflater = getLayoutInflater(savedInstanceState);

	}

	@Override
	@SuppressLint("ValidFragment")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_zone, container, false);
		// Injection must come before the badge setup below, which needs msg_tomember to be filled
		// in.
		ViewUtils.inject(this, view);
		init(view, this);
		showProgress(true,view);
		isShowFirst = false;
		pathListView = new ZoneListView();
		// findview returns the inner list view, which later receives the header and footer rows.
		dataListView = pathListView.findview(this.getActivity(), view);
		pathListView.setReFreashListener(this);
		pathListView.setReFreshHeadListener(this);
		// The badge is attached to the chat button and starts invisible until a positive unread
		// count is set.
		chatBadge = new BadgeView(getActivity(), msg_tomember);
		chatBadge.setIsWeight(true);
		chatBadge.show();
		chatBadge.applyLayoutParamsForButton();
		chatBadge.setVisibility(View.INVISIBLE);
		if (userInfo != null && userInfo.getThirdUsername() != null) {
			// 获取与此用户的会话
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(userInfo.getThirdUsername());
			// 显示未读消息数
			if (conversation != null
					&& conversation.getUnreadMsgCount() >= 0) {
				setChatUnMsgCount(conversation.getUnreadMsgCount());
			}
			// On the user's own page the bottom bar switches to the personal menu.
			if (userInfo.getId().equals(Data.getMyInfo().getId())) {
				bottom_menu.setVisibility(View.GONE);
				bottom_my_menu.setVisibility(View.VISIBLE);
			}
		}
		// A maxId of 0 requests the newest page.
		getData(0L);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Removes the pending delayed request so it cannot fire after the view is torn down.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Shows the header spinner if the header exists, then after REFRESHTIME requests posts for a
	 * positive user id only; success rebuilds the adapter, failure shows the message and stops the
	 * pull-to-refresh spinner.
	 */
	private void getData(final Long maxId) {
		if (pb_loader != null) {
			pb_loader.setVisibility(View.VISIBLE);
			imgFgLoader.setVisibility(View.GONE);
			System.out.println("===============pb_loader===============");
		}
		if (userInfo != null && userInfo.getId() != null && userInfo.getId() > 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NewsAPI.userLatestNews(userInfo.getId(), maxId,
							new Callback<List<Behavior>>() {
								@Override
								public void onSuccess(List<Behavior> data) {
									// setAdapterForThis calls initHead, so pb_loader and
									// imgFgLoader are set by the time the next lines touch them.
									setAdapterForThis(data);
									if (isShowFirst == false) {
										showProgress(false,view);
									}
									pb_loader.setVisibility(View.GONE);
									imgFgLoader.setVisibility(View.VISIBLE);
								}

								@Override
								public void onFailure(String code, String message) {
									TipUtil.show(message);
									if(pathListView!=null&&pathListView.pullToRefreshView!=null){
										pathListView.pullToRefreshView
										.onRefreshComplete();
									}
									if (pb_loader != null) {
										pb_loader.setVisibility(View.GONE);
									}
									if (imgFgLoader != null) {
										imgFgLoader.setVisibility(View.VISIBLE);
									}
								}
							});
				}
			}, REFRESHTIME);
		}
	}

	/**
	 * Appends posts older than minBehaId, the smallest id already loaded; an empty result just
	 * ends the refresh spinner.
	 */
	private void getHistoryData(Long userId, Long minBehaId) {
		if (!isLoad) {
			NewsAPI.userHistoryNews(userId, minBehaId,
					new Callback<List<Behavior>>() {
						@Override
						public void onSuccess(List<Behavior> data) {
							if (data != null && data.size() > 0) {
								pathListView.appendData(data);
								// A page under 20 entries is treated as the last one: for example
								// 12 entries adds the footer and sets noFooter, so later pages add
								// none.
								if (data.size() < 20 && !noFooter) {
									noFooter = true;
									footer = layoutInflater.inflate(
											R.layout.fragment_timeline_footer,
											null);
									dataListView.addFooterView(footer);
									dataListView.setFooterDividersEnabled(true);
								}
							} else {
								pathListView.pullToRefreshView
										.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(String code, String message) {
							pathListView.pullToRefreshView.onRefreshComplete();
							TipUtil.show(message);
						}
					});
		}
	}

	private void setAdapterForThis(List<Behavior> behaviorList) {
		list = new ArrayList<HashMap<String, Object>>();
		// The callback's list must be an ArrayList at runtime, or this cast throws.
		baviorList = (ArrayList<Behavior>) behaviorList;
		ArrayList<Behavior> mNewsList = baviorList;
		if (mNewsList.size() < 20 && !noFooter) {
			noFooter = true;
			footer = layoutInflater.inflate(R.layout.fragment_timeline_footer,
					null);
			dataListView.addFooterView(footer);
			dataListView.setFooterDividersEnabled(true);
		}
		// The header is built before binding so it sits above the first row.
		initHead();
		if (mNewsList != null) {

			// The key and view-id arrays pair by index, for example "name" to
			// mixed_feed_authorname and "create_date" to tv_date.
			pathListView
					.initPathAdpater(
							mNewsList,
							R.layout.item_zone_other,
							new String[] { "name", "type", "context", "image",
									"attitudesSize", "address",
									"create_time", "create_date" },
							new int[] { R.id.mixed_feed_authorname,
									R.id.moment_bigdot, R.id.context,
									R.id.imageView1,
									R.id.comment_button_text, R.id.address,
									R.id.tv_time, R.id.tv_date });

		}
	}

	public void onEvent(UpdateItem event) {
		LogUtil.i(this, "ComentSucessed");
		// isLive comes from the base class and guards against updating a list whose view is gone.
		if (isLive()) {
			pathListView.updateItem(event.newsId);
		}
	}

	public void onEvent(UserBehaviorDeleted event) {
		// The event id is narrowed to int for deleteItem.
		pathListView.deleteItem((int) event.getId());
	}

	public void onEvent(FriendRefreshed f) {
		// Repaints the header from the current cached circle data.
		initHead();
	}

	/**
	 * Inflates and looks up the header views once, then on every call repaints them from the
	 * member's cached status and from userLocation and userInfo.
	 */
	private void initHead() {
		if (head == null) {
			head = layoutInflater.inflate(R.layout.mixed_feed_cover_row, null);
			dataListView.initView(getActivity(), head);
			dataListView.addHeaderView(head);
			dataListView.setHeaderDividersEnabled(false);
			iv_avactar = (CircleImageView) head.findViewById(R.id.iv_avatar);
			iv_avactar.setOnClickListener(this);
			img_battery = (ImageView) head.findViewById(R.id.img_battery);
			img_wifi = (ImageView) head.findViewById(R.id.img_wifi);
			img_weather = (ImageView) head.findViewById(R.id.img_weather);
			tv_temperature = (TextView) head.findViewById(R.id.tv_temperature);
			tv_nickname = (TextView) head.findViewById(R.id.user_nickname);
			tv_phone = (TextView) head.findViewById(R.id.user_phone);
			tv_address = (TextView) head.findViewById(R.id.address);
			tv_lasttime = (TextView) head.findViewById(R.id.lasttime);
			tv_alias = (TextView) head.findViewById(R.id.user_alias);
			tv_edit_alias = (TextView) head.findViewById(R.id.user_alias_edit);
			pb_loader = (ProgressBar) head.findViewById(R.id.pb_loader);
			imgFgLoader = (ImageView) head.findViewById(R.id.fg_pb_loader);
		}
		String weather = null;
		String temperature = null;
		int battery = 0;
		boolean isWifi = false;
		CircleMember member;
		// A positive circleId reads that circle, otherwise the current circle; the member found
		// must be non-null.
		if (circleId > 0) {
			member = Data.getCircle(circleId).getMember(userInfo.getId());
		} else {
			member = Data.getCurrentCircle().getMember(userInfo.getId());
		}
		// With no status, weather and temperature stay null, wifi false and battery 0, so those
		// icons are hidden.
		if (member.getStatus() != null) {
			weather = member.getStatus().getWeatherSUB();
			isWifi = member.getStatus().isWIFI();
			temperature = member.getStatus().getTemperature();
			if (member.getStatus().getBattery() != null) {
				battery = member.getStatus().getBattery();
			}
		}
		if (weather != null) {
			img_weather.setVisibility(View.VISIBLE);
			img_weather.setImageResource(WeatherListener
					.getWeatherToZone(weather));
		} else {
			img_weather.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(temperature)) {
			tv_temperature.setVisibility(View.VISIBLE);
			tv_temperature.setText(temperature + "℃");
		} else {
			// Empty temperature ends with the text view hidden.
			tv_temperature.setVisibility(View.VISIBLE);
			tv_temperature.setText("未知天气");
			tv_temperature.setVisibility(View.GONE);
		}
		// WiFi 状态只在最近 5 分钟内上报时显示
		if (isWifi
				&& ((System.currentTimeMillis() - member.getStatus()
						.getNetworkTime().getTime()) / 1000 / 60) < 5) {
			img_wifi.setVisibility(View.VISIBLE);
		} else {
			img_wifi.setVisibility(View.GONE);
		}
		// Charging flag 1 wins over low battery; otherwise battery 1 to 19 shows the low icon,
		// e.g. 15 gives ic_mdian, and 0 or 20 and above hide it.
		if (member.getStatus() != null && member.getStatus().getCharging() != null
				&& member.getStatus().getCharging() == 1) {
			img_battery.setVisibility(View.VISIBLE);
			img_battery
					.setImageResource(R.drawable.ic_chongd);
		} else if (battery > 0 && battery < 20) {
			img_battery.setVisibility(View.VISIBLE);
			img_battery.setImageResource(R.drawable.ic_mdian);
		} else {
			img_battery.setVisibility(View.GONE);
		}
		// With no location the address and time views keep their layout text.
		if (userLocation != null) {
			if (userLocation.getAddress() != null) {
				tv_address.setText(userLocation.getAddress());
			} else {
				tv_address.setText("未知地理位置");
			}
			if (userLocation.getLastTime() != null) {
				tv_lasttime.setText("最近更新时间："
						+ DateUtil.getShortTime(userLocation.getLastTime()));
			} else {
				tv_lasttime.setText("未知时间");
			}
		}
		// Own page hides the alias; for others the alias shows, and both branches hide the edit
		// button.
		if (userInfo.getId().equals(Data.getMyInfo().getId())) {
			tv_alias.setVisibility(View.GONE);
			tv_edit_alias.setVisibility(View.GONE);
		} else {
			tv_alias.setVisibility(View.VISIBLE);
			tv_edit_alias.setVisibility(View.GONE);
		}
		tv_nickname.setText(userInfo.getNickname());
		tv_phone.setText(userInfo.getPhone());
		if (StringUtil.isEmpty(userInfo.getAlias())) {
			tv_alias.setText("备注 : " + "无");
		} else {
			tv_alias.setText("备注 : " + userInfo.getAlias());
		}

		// Copied into a final local so the nested callbacks can capture it.
		final Long friend_id = userInfo.getId();

		tv_edit_alias.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new alias is read from the static editText held by UserOperationUtil when
				// the dialog's button is pressed.
				dialog = UserOperationUtil.onCreateEditDialog(getActivity(),
						"修改备注", "备注", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String alias = UserOperationUtil.editText
										.getText().toString();
								CircleAPI.updateFriendAlias(friend_id, alias,
										new Callback<Void>() {

											@Override
											public void onSuccess(Void data) {
												tv_alias.setText("备注 : " + alias);
												// Every circle's copy of this member gets the new
												// alias so cached lists agree, then CircleChanged is
												// posted for the current circle with code 4.
												for (Circle circle : Data
														.getCircles()) {
													CircleMember member = circle
															.getMember(friend_id);
													if (member != null) {
														member.getUser()
																.setAlias(alias);
													}
												}
												EventBus.getDefault()
														.post(new CircleChanged(
																Data.getCurrentCircleId(),
																4));
												// Dismissed only on success; on failure the dialog
												// stays open with the message shown.
												dialog.dismiss();
											}

											@Override
											public void onFailure(
													String code,
													String message) {
												TipUtil.show(message);
											}
										});

							}
						});
				dialog.show();
			}
		});

		// head_img
		String avatarUrl = member.getUser().getAvatarUrl();
		if (StringUtil.isEmpty(avatarUrl)) {
			iv_avactar.setImageResource(R.drawable.ic_default_avatar);
		} else {
			App.bitmapUtils.display(iv_avactar, member.getUser().getAvatarUrl());
		}

	}

	private void refreshMyZone() {
		getData(0L);
	}

	public static Fragment newInstance(User userInfo, Location userLocation) {
		return new HomePageFragment(userInfo, userLocation);
	}

	public static Fragment newInstance(User userInfo, Long circleId,
			Location userLocation) {
		return new HomePageFragment(userInfo, circleId, userLocation);
	}

	/**
	 * Called when a new post has been created, reloading the first page.
	 */
	@Override
	public void onSuccess(String string) {
		refreshMyZone();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {

	}

	@ViewInject(R.id.btn_history)
	View btn_history;

	@ViewInject(R.id.btn_my_history)
	View btn_my_history;

	@ViewInject(R.id.button8)
	View call;

	@ViewInject(R.id.button10)
	View nav;

	@ViewInject(R.id.btn_mark)
	View btn_mark;

	@ViewInject(R.id.button11)
	View msg_tomember;

	@Override
	@OnClick({ R.id.button8, R.id.btn_history, R.id.btn_my_history,
			R.id.button10, R.id.btn_mark, R.id.button11 })
	public void onClick(View v) {
		if (v == call) {
			// Dialing is offered only for other users; ACTION_DIAL opens the dialer with the
			// number filled in rather than placing the call.
			if (!userInfo.getId().equals(Data.getMyInfo().getId())) {
				Dialog dialog = UserOperationUtil.onCreateDialog(getActivity(),
						"提示", "您确定要呼叫:" + userInfo.getPhone() + "吗？", "确定",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent(
										Intent.ACTION_DIAL);
								mIntent.setData(Uri.parse("tel:"
										+ userInfo.getPhone()));
								getActivity().startActivity(mIntent);
							}
						}, "取消");
				dialog.show();
			}

		} else if (v == nav) {

		} else if (v == btn_mark) {
			// Check-in creates a post of type 4 in the current circle only, with the text "签到".
			List<Long> circleIdList = new ArrayList<Long>();
			circleIdList.add(Data.getCurrentCircleId());
			NewsAPI.createNews(circleIdList, 4, 0, "签到", null,
					new Callback<Behavior>() {

						@Override
						public void onSuccess(Behavior data) {
							UserOperationUtil.onCreateDialog(getActivity(),
									"提示", "签到成功！", "确定").show();
						}

						@Override
						public void onFailure(String code, String message) {
							TipUtil.show(message);
						}
					});

			// The reload is requested right away rather than in the success callback, and it still
			// waits REFRESHTIME.
			getData(0L);
		} else if (v == btn_history || v == btn_my_history) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), HistoryMapActivity.class);
			intent.putExtra("member_id", userInfo.getId());
			getActivity().startActivity(intent);
		} else if (v == msg_tomember) {
			// Chat opens only for another user; ResetMsg is posted and the badge cleared before
			// the chat screen starts.
			if (userInfo.getId() != Data.getMyInfo().getId()
					&& !userInfo.getUsername().equals(
							Data.getMyInfo().getUsername())) {
				EventBus.getDefault().post(new ResetMsg(userInfo));
				setChatUnMsgCount(0);
				IMUtil.openSingleChat(getActivity(), userInfo);
			}
		} else if (v == iv_avactar) {
			// A non-empty avatar URL is shown large; with no URL and no avatar a single space is
			// passed as the URL.
			if(userInfo!=null && StringUtil.isNotEmpty(userInfo.getAvatarUrl())){
				UserOperationUtil.lookBigPic(userInfo.getAvatarUrl(),
						userInfo.getShowName(), getActivity());
			}else if (userInfo.getAvatar() == null) {
				UserOperationUtil.lookBigPic(" ", userInfo.getShowName(),
						getActivity());
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ImageListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ImageListView> refreshView) {
		// Uses the smallest post id currently in the list as the lower bound for the next older
		// page.
		synchronized (this) {
			if (pathListView != null) {
				getHistoryData(userInfo.getId(), pathListView.getMinBehaId());
			}
		}
	}

	/**
	 * Toggles the R.id.loading view found under the given root.
	 */
	private void showProgress(boolean show, View view) {
			if (show) {
				view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.loading).setVisibility(View.GONE);
			}
	}

	/**
	 * Builds an alias editor around a plain EditText; both buttons hide the soft keyboard, and the
	 * saved alias updates every circle's member copy like the other alias dialog.
	 */
	private Dialog createDialog(final Long friend_id) {
		final EditText et = new EditText(getActivity());
		Dialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("修改好友备注")
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						final String alias = et.getText().toString();
						CircleAPI.updateFriendAlias(friend_id, alias,
								new Callback<Void>() {

									@Override
									public void onSuccess(Void data) {
										tv_alias.setText("备注 : " + alias);
										for (Circle circle : Data.getCircles()) {
											CircleMember member = circle
													.getMember(friend_id);
											if (member != null) {
												member.getUser()
														.setAlias(alias);
											}
										}
										EventBus.getDefault()
												.post(new CircleChanged(Data
														.getCurrentCircleId(),
														4));
									}

									@Override
									public void onFailure(String code,
											String message) {
										TipUtil.show(message);
									}
								});
						getActivity().getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getActivity().getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}).setView(et).create();
		return alertDialog;
	}

	/**
	 * Any incoming message triggers a re-read of the unread count for this user's conversation.
	 */
	public void onEventMainThread(NewMsg event) {
		EMMessage message = event.getMessage();
		if (message != null) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(userInfo.getThirdUsername());
			setChatUnMsgCount(conversation.getUnreadMsgCount());
		}
	}

	/**
	 * Zero hides the badge, 1 to 9 shows the digit and above 9 shows "9+", e.g. 12 gives "9+"; a
	 * negative count leaves visibility unchanged.
	 */
	public void setChatUnMsgCount(int count) {

		if (chatBadge != null) {
			if (count > 0) {
				chatBadge.setVisibility(View.VISIBLE);
			}
			if (count == 0) {
				chatBadge.setText("");
				chatBadge.setVisibility(View.INVISIBLE);
			} else if (count > 9) {
				chatBadge.setText("9+");
			} else {
				chatBadge.setText("" + count);
			}
		}
	}

	@Override
	public void onHeaderRefresh() {
		refreshMyZone();
	}

	public void onEventMainThread(DataLoadFail event) {
		LogUtil.e(this, "DataLoadFail");
		// Hides the shared progress indicator shown through UserOperationUtil.
		UserOperationUtil.showProgress(getActivity(), View.GONE);
	}

	public void onEvent(AliasEdit event) {
		// Checked because the alias view exists only after initHead has run.
		if (tv_alias != null) {
			tv_alias.setText("备注 : " + event.getName());
		}
	}
}
