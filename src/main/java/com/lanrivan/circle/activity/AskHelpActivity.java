/*
 * Builds the help-request screen in one fragment transaction, putting a start fragment in the
 * askhelp container and a map fragment in the amap container.
 */
package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.fragment.AMapFragment;
import com.lanrivan.circle.fragment.AskHelpStartFragment;

/**
 *	 求助界面
 */
public class AskHelpActivity extends BaseActivity {
	
	@ViewInject(R.id.askhelp)
	LinearLayout askhelp;
	private AMapFragment aMapFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_askhelp);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ViewUtils.inject(this);
		setSwipeBackEnable(true);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction mTransaction = fragmentManager.beginTransaction();
		mTransaction.replace(R.id.askhelp, AskHelpStartFragment.newInstance());
		// The map fragment is kept so that getaMapFragment returns the same instance that was
		// placed in the layout. The getter returns null until onCreate has run.
		aMapFragment = (AMapFragment) AMapFragment.newInstance();
		mTransaction.replace(R.id.amap, aMapFragment);
		mTransaction.commit();
	}
	
	public AMapFragment getaMapFragment() {
		return aMapFragment;
	}
}
