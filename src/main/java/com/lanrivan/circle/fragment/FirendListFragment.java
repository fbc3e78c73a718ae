/*
 * Shows every user who shares at least one circle with the current user, built from the circles
 * held in Data, as a list, or shows a placeholder image when there are none. The list is rebuilt
 * when the view is created and whenever a FriendRefreshed event is delivered. When the fragment is
 * constructed with a circle id of zero or more, tapping a row sends that user's phone number to
 * CircleAPI as an invite to the circle and shows a tip with the result.
 */
package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.SimpleAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Invite;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.FriendRefreshed;
import com.lanrivan.circle.util.TipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FirendListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	ListView listView1;
	View view;
	/**
	 * The value -1 means no circle: the no-argument constructor keeps it, so onCreateView leaves
	 * the list without choice mode or a click listener.
	 */
	Long circleId = -1L;
	/**
	 * Row positions in the adapter match indexes in this list, which onItemClick reads by
	 * position.
	 */
	List<User> friendList;

	public FirendListFragment() {
	}

	public FirendListFragment(Long id) {
		circleId = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_firend_list, container, false);
		listView1 = (ListView) view.findViewById(R.id.listView1);
		initFriends();
		// Only a circle's invite screen lets the user pick friends
		if (circleId >= 0) {
			listView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView1.setOnItemClickListener(this);
		}
		return view;
	}

	private void initFriends() {
		// Rebuilds only when isLive() returns true; otherwise the call does nothing.
		if (isLive()) {
			initListView();
		}
	}
	@SuppressWarnings("unused")
	public void onEvent(FriendRefreshed mFriendRefreshed) {
		initFriends();
	}

	private void initListView() {
		friendList = new ArrayList<User>();
		// Keyed by user id so that a user met in several circles is added once, at the first
		// circle that lists them; for example, user 5 in circles A and B gives one row.
		Map<Long, User> friendMap = new HashMap<Long, User>();
		// Collect every other member of all circles, each user once
		for (Circle circle : Data.getCircles()) {
			for (CircleMember member : circle.getMembers()) {
				if (!member.getUser().getId().equals(Data.getMyInfo().getId())) {
					if (friendMap.get(member.getUser().getId()) == null) {
						friendMap.put(member.getUser().getId(), member.getUser());
						friendList.add(member.getUser());
					}
				}
			}
		}

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < friendList.size(); i++) {
			HashMap<String, Object> ha = new HashMap<String, Object>();
			ha.put("name", friendList.get(i).getNickname());
			// The raw avatar value is turned into a square image URL for the img view.
			ha.put("avatar", ImageDownloader.getSquareUrl(friendList.get(i).getAvatar()));
			ha.put("context", "");
			ha.put("type", "");
			try {
				ha.put("states", "");
			} catch (Exception e) {
				ha.put("states", "");
			}
			list.add(ha);
		}
		// With no friends, the list is hidden and imageView1 is shown in its place.
		if (list.size() <= 0) {
			listView1.setVisibility(View.GONE);
			view.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		} else {
			listView1.setVisibility(View.VISIBLE);
			view.findViewById(R.id.imageView1).setVisibility(View.GONE);
			// Keys bind by position to view ids: avatar to img, name to text, type to view1,
			// context to textView2, states to textView1, and unMsgCount to red_point.
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.item_list_member, new String[] { "avatar", "name", "type", "context", "states", "unMsgCount" },
					new int[] { R.id.img, R.id.text, R.id.view1, R.id.textView2, R.id.textView1, R.id.red_point });
			listView1.setAdapter(mSimpleAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<String> phones = new ArrayList<String>();
		// One tap invites exactly one phone number to the circle given at construction.
		phones.add(friendList.get(position).getPhone());
		System.out.println("position ="+position+"phones ="+phones);
		CircleAPI.inviteCircleMember(circleId, phones, new Callback<List<Invite>>() {

			@Override
			public void onSuccess(List<Invite> data) {
				TipUtil.show(R.string.tip_invater_friend);
			}

			@Override
			public void onFailure(String code, String message) {
				// On failure, the message from the API is shown as it is.
				TipUtil.show(message);
			}
		});
	}
}
