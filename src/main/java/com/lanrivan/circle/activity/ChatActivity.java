package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanrivan.circle.R;
import com.lanrivan.circle.fragment.CircleChatFragment;

/**
 * 圈子页以外打开的聊天（IMUtil.openSingleChat / openGroupChat）：放一个CircleChatFragment，参数就是intent的extras。
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		setTitle(getIntent().getStringExtra("chatTitle"));
		setShowBack(true);
		if (savedInstanceState == null) {
			Fragment fragment = CircleChatFragment.newInstance();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}
