package com.lanrivan.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrivan.circle.R;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.DataInitSucessed;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.StringUtil;

/**
 * 启动界面：已登录时进入主界面，未登录时选择登录或注册。
 */
public class SelectLgnRgsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (StringUtil.isNotEmpty(Data.getToken()) && Data.getMyInfo() != null) {
			// 已登录：从服务器刷新数据后进入
			Data.initFromRemote();
			return;
		}
		setContentView(R.layout.activity_select_lgn_rgs);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectLgnRgsActivity.this, LoginAcitivity.class));
			}
		});
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent("com.lanrivan.circle.register"));
			}
		});
	}

	public void onEventMainThread(DataInitSucessed dataInitSucessed) {
		if (isFinishing()) {
			// 登录界面登录成功时已经关闭了这里，由登录界面进入
			return;
		}
		IntentOperationUtil.startMainOrUncircled(this);
		finish();
	}
}
