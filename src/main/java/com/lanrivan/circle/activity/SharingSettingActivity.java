/*
 * Hosts one of four settings fragments, chosen by the "fragment_name" intent extra, which also
 * becomes the screen title. startFragment matches that string against four fixed title strings and
 * puts the matching fragment into the R.id.content container with a replace transaction.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.lanrivan.circle.R;
import com.lanrivan.circle.fragment.BaseFragment;
import com.lanrivan.circle.fragment.SettingBatteryFragment;
import com.lanrivan.circle.fragment.SettingHistoryFragment;
import com.lanrivan.circle.fragment.SettingNetworkFragment;
import com.lanrivan.circle.fragment.SettingPositionFragment;

public class SharingSettingActivity extends BaseActivity {
	
	private LinearLayout fragmentUI;
	
	public enum FragmentName {
		  FRAGMENT_NETWORK_SETTING,
		  FRAGMENT_POSTION_SETTING,
		  FRAGMENT_BATTERY_SETTING,
		  FRAGMENT_HISTORY_SETTING
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_sharing_setting);
	    
	    // The same extra is both the visible title and the key that picks the fragment, so the
	    // caller must pass one of the exact strings tested in startFragment.
	    String title = getIntent().getStringExtra("fragment_name");
	    setTitle(title);
	    startFragment(title);
	}
	
	private void startFragment(String fragmentName) {
		BaseFragment fragment = null;
		// Matching is by exact string equality, and only these four titles select a fragment.
		if (fragmentName.equals("电量设置")) {
			fragment = SettingBatteryFragment.newInstance();
		} else if (fragmentName.equals("网络设置")) {
			fragment = SettingNetworkFragment.newInstance();
		} else if (fragmentName.equals("位置设置")) {
			fragment = SettingPositionFragment.newInstance();
		} else if (fragmentName.equals("设置")) {
			fragment = SettingHistoryFragment.newInstance();
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction mTransaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in R.id.content before adding the new one.
		mTransaction.replace(R.id.content, fragment);
	    mTransaction.commit();
		
	}
}
