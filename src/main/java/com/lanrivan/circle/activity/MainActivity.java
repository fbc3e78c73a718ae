package com.lanrivan.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.easemob.chat.EMChatManager;
import com.lanrivan.circle.R;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.CircleToSwitch;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.event.DataLoadSuccess;
import com.lanrivan.circle.event.DataLoading;
import com.lanrivan.circle.event.MapMove;
import com.lanrivan.circle.fragment.CircleFragment;
import com.lanrivan.circle.fragment.CircleMapFragment;
import com.lanrivan.circle.im.event.NewMsg;
import com.lanrivan.circle.im.event.ResetMsg;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.IntentOperationUtil;

/**
 * 登录后的主界面：在container中放CircleFragment（地图、亲密圈、聊天），切换当前圈子。
 */
public class MainActivity extends BaseActivity {

	/** 操作地图标记时的锁 */
	public static final Object lock = new Object();

	/** 地图加载完成后要移到的位置（推送打开清单时） */
	private LatLng moveLatLng;

	private TextView layoutIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		layoutIntro = (TextView) findViewById(R.id.layout_intro);
		if (Data.getCircles().size() > 0) {
			// 显示上次的圈子，已不在其中（退出、被移出或解散）时显示第一个
			Long circleId = Data.getCurrentCircleId();
			Data.setCurrentIdCircle(Data.getCircle(circleId) != null ? circleId : Data.getCircles().get(0).getId());
		}
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, CircleFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public CircleFragment getCircleFragment() {
		return (CircleFragment) getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** 显示或隐藏底部导航（选中成员时隐藏） */
	public void setNavigationHeight(boolean show) {
		View navigation = findViewById(R.id.button1);
		if (navigation != null) {
			((View) navigation.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setHelpButtonVisible(boolean visible) {
		View help = findViewById(R.id.btn_help);
		if (help != null) {
			help.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public LatLng getMoveLatLng() {
		return moveLatLng;
	}

	public void setMoveLatLng(LatLng moveLatLng) {
		this.moveLatLng = moveLatLng;
	}

	/** 第一次使用地图标记或求助时的指引，点击后不再显示 */
	public void initIntro(final String key) {
		if ("circle_intro_marker".equals(key)) {
			layoutIntro.setText("地图标记：在地图上留下文字或语音，圈子里的人都能看到。\n\n点击任意处继续");
		} else {
			layoutIntro.setText("求助：遇到危险时，一键向圈子里的人求助，并可拨打报警、急救、火警电话。\n\n点击任意处继续");
		}
		layoutIntro.setVisibility(View.VISIBLE);
		layoutIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("circle_intro_marker".equals(key)) {
					DataOperationUtil.setMarkerToLocal(true);
				} else {
					DataOperationUtil.setHelpToLocal(true);
				}
				layoutIntro.setVisibility(View.GONE);
			}
		});
	}

	private void switchCircle(Long circleId) {
		if (Data.getCircle(circleId) == null) {
			return;
		}
		Data.setCurrentIdCircle(circleId);
		CircleFragment circleFragment = getCircleFragment();
		circleFragment.circleToSwitch();
		if (circleFragment.getCircleMapFragment() != null) {
			circleFragment.getCircleMapFragment().circleToSwitch();
		}
		setTitle(Data.getCurrentCircle().getName());
	}

	public void onEventMainThread(MapMove event) {
		setMoveLatLng(new LatLng(event.getLatitude(), event.getLongitude()));
	}

	public void onEventMainThread(CircleToSwitch event) {
		switchCircle(event.getCircleId());
	}

	public void onEventMainThread(CircleChanged event) {
		switch (event.getChangeType()) {
		case 1:
			switchCircle(event.getCircleId());
			break;
		case 2:
			// 当前圈子已解散或已退出（Data.delCircle 不清当前圈子）
			if (Data.getCircle(Data.getCurrentCircleId()) != null) {
				break;
			}
			if (Data.getCircles() != null && Data.getCircles().size() > 0) {
				switchCircle(Data.getCircles().get(0).getId());
			} else {
				IntentOperationUtil.startUncircledActivity(this);
				finish();
			}
			break;
		case 5:
			getCircleFragment().refreshMemberPlace();
			break;
		default:
			if (Data.getCurrentCircle() != null) {
				setTitle(Data.getCurrentCircle().getName());
			}
			break;
		}
	}

	public void onEventMainThread(DataLoading event) {
		showLoadingDialog();
	}

	public void onEventMainThread(DataLoadSuccess event) {
		hideLoadingDialog();
	}

	public void onEventMainThread(DataLoadFail event) {
		hideLoadingDialog();
	}

	public void onEventMainThread(NewMsg event) {
		getCircleFragment().setunReadMsg();
		// 地图上选中的成员的私聊未读数
		CircleMapFragment map = getCircleFragment().getCircleMapFragment();
		if (map != null && map.getCurrentCircleMember() != null) {
			map.setChatUnMsgCount(EMChatManager.getInstance()
					.getConversation(map.getCurrentCircleMember().getUser().getThirdUsername()).getUnreadMsgCount());
		}
	}

	public void onEventMainThread(ResetMsg event) {
		EMChatManager.getInstance().getConversation(event.getUser().getThirdUsername()).resetUnsetMsgCount();
		getCircleFragment().setunReadMsg();
	}
}
