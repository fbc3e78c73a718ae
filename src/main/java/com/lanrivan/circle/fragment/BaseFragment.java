/*
 * Base for the app's fragments: it ties each fragment to the default EventBus for the fragment's
 * whole lifetime and gives shortcuts to the host activity's title and support ActionBar.
 */
package com.lanrivan.circle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * 所有Fragment的基类：注册EventBus，标题和ActionBar。
 */
public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Registration happens in onCreate and unregistration in onDestroy, so events keep
			// arriving while the fragment exists without a view; handlers that touch views should
			// check isLive first.
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
			// 没有onEvent方法的Fragment不需要注册
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public ActionBar getActionBar() {
		// Precondition: the host activity must be an AppCompatActivity, or this cast throws
		// ClassCastException.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	public void setTitle(String title) {
		getActivity().setTitle(title);
	}

	/** Fragment还在界面上：之后到达的数据才需要处理 */
	public boolean isLive() {
		// Callbacks from the network check this before touching views, because a reply can arrive
		// after the fragment has been detached.
		return isAdded();
	}
}
