/*
 * Settings menu whose four buttons each open the sharing-settings screen through
 * IntentOperationUtil, passing a different title string.
 */
package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.util.IntentOperationUtil;

public class MySettingActivity extends BaseActivity implements View.OnClickListener
{
	@ViewInject(R.id.btn_battery)
	View btnBattery;
	@ViewInject(R.id.btn_position)
	View btnPosition;
	@ViewInject(R.id.btn_network)
	View btnNetwork;
	@ViewInject(R.id.btn_history)
	View btnHistory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_setting);
		ViewUtils.inject(this);
		
		setTitle(getResources().getString(R.string.action_mysetting));
		// Shows the back control in this activity's title area.
		setShowBack(true);
	}
	
	@Override
	@OnClick({R.id.btn_battery, R.id.btn_position, R.id.btn_network, R.id.btn_history})
	public void onClick(View v)
	{
		// Buttons are matched by reference against the injected fields. The history button passes
		// the plain "设置" title instead of a specific one.
		if (v == btnBattery)
			IntentOperationUtil.startSharingSettingActivity(this, "电量设置");
		else if (v == btnPosition)
			IntentOperationUtil.startSharingSettingActivity(this, "位置设置");
		else if (v == btnNetwork)
			IntentOperationUtil.startSharingSettingActivity(this, "网络设置");
		else if (v == btnHistory)
			IntentOperationUtil.startSharingSettingActivity(this, "设置");
	}
}
