/*
 * Waiting screen that turns its OK label into an accept-invite action while the cached unread
 * notice count is above zero. checkJoinning reads that local count, without a network request, at
 * create, at resume and whenever UnreadCountChanged arrives over EventBus, and then either binds
 * or removes the label's click listener. Cancel posts CircleCreateCancel before going back.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.event.CircleCreateCancel;
import com.lanrivan.circle.event.UnreadCountChanged;
import com.lanrivan.circle.util.IntentOperationUtil;

import de.greenrobot.event.EventBus;

public class WaittingJoinAcitvity extends Activity implements OnClickListener {

	private ImageView btnCancel;
	private TextView btnOk;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waittingjoin);
		EventBus.getDefault().register(this);

		App.getApp().addActivity(this);

		btnCancel = (ImageView) findViewById(R.id.img_cancel);
		btnCancel.setOnClickListener(this);

		btnOk = (TextView) findViewById(R.id.btn_ok);

		// btnOk must be looked up before this call, because it sets that label's text, color and
		// listener.
		checkJoinning();

	}

	@Override
	public void onClick(View v) {

		if (v == btnCancel) {
			// Posted before leaving, so subscribers such as UncircledActivity show their create
			// button again.
			EventBus.getDefault().post(new CircleCreateCancel());
			onBackPressed();
		} else if (v == btnOk) {
			IntentOperationUtil.startNoticeActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkJoinning();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(UnreadCountChanged event) {
		checkJoinning();
	}

	public void checkJoinning() {

		if (UnreadCount.getNoticeCount() > 0) {
			btnOk.setTextColor(Color.RED);
			btnOk.setText("接受邀请");
			btnOk.setOnClickListener(this);
		} else {
			btnOk.setTextColor(Color.WHITE);
			btnOk.setText("等待邀请");
			// With the listener cleared, the label does nothing when tapped while no invitations
			// are pending.
			btnOk.setOnClickListener(null);
		}
	}
}
