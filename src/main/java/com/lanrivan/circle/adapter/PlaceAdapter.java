/*
 * Shows the circle's places as rows, each with its name, picture, manager nickname, a member count
 * and a grid of member avatars. Every getView inflates a new row, stores its views in a holder
 * array indexed by position, and asks the server for the users in that place. The callback then
 * fills the count as "in place / circle members" and a clickable avatar grid. Tapping the picture
 * opens the edit screen. The delete button, shown when isShowDel is set, confirms in a dialog and
 * removes the place from the list only after the server succeeds.
 */
package com.lanrivan.circle.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.PlaceEditActivity;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.PlaceAPI;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaceAdapter extends BaseAdapter {
	private List<Place> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Used by setMembers: member rows are counted as members divided by MAX_COLUMN, and
	 * INIT_HEIGHT is the base row height in dp.
	 */
	private final int MAX_COLUMN = 4;// 每行显示的列数
	private final int INIT_HEIGHT = 144;// 每条亲密区域起始高度
	public boolean isShowDel = false;
	private ArrayList<ArrayList<HashMap<String, Object>>> listMembers = new ArrayList<ArrayList<HashMap<String, Object>>>();
	private int[] indexs = new int[10];
	/**
	 * Holds the most recent holder for each position; with ten slots, only positions 0 to 9 fit.
	 */
	ViewHodler[] hodler = new ViewHodler[10];
	Dialog dialog;

	public PlaceAdapter(Context context, List<Place> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		// convertView is ignored and a new row is inflated each time. Replacing the holder at this
		// position makes the async callback below update the newest row built for it.
		hodler[position] = new ViewHodler();
		convertView = mInflater.inflate(R.layout.item_place, null);
		hodler[position].place_name = (TextView) convertView.findViewById(R.id.place_name);
		hodler[position].place_member_num = (TextView) convertView.findViewById(R.id.place_member_num);
		hodler[position].place_img = (ImageView) convertView.findViewById(R.id.place_image);
		hodler[position].place_state = (TextView) convertView.findViewById(R.id.place_state);
		hodler[position].place_manager = (TextView) convertView.findViewById(R.id.place_manager);
		hodler[position].place_members = (GridView) convertView.findViewById(R.id.place_members);
		hodler[position].place_size = (RelativeLayout) convertView.findViewById(R.id.place_size);
		hodler[position].place_del = (LinearLayout) convertView.findViewById(R.id.place_del);
		hodler[position].place_load = (ProgressBar) convertView.findViewById(R.id.place_load);
		hodler[position].place_img.setImageResource(R.drawable.img_loading);
		// Asynchronous; the callback captures index, so the result goes to the row position it was
		// requested for. On failure it hides the spinner and shows the server message.
		PlaceAPI.getUserInPlace(list.get(position).getId(), new Callback<List<User>>() {
			@Override
			public void onFailure(String code, String message) {
				if (hodler[index] != null) {
					hodler[index].place_load.setVisibility(View.GONE);
				}
				TipUtil.show(message);
			}

			@Override
			public void onSuccess(List<User> users) {
				ArrayList<HashMap<String, Object>> listMembersTemp = new ArrayList<HashMap<String, Object>>();
				listMembersTemp.clear();
				System.out.println("index = " + index + "size =" + users.size());
				for (int i = 0; i < users.size(); i++) {
					HashMap<String, Object> member = new HashMap<String, Object>();
					member.put("avatar", users.get(i).getAvatarUrl());
					member.put("user_info", users.get(i));
					listMembersTemp.add(member);
				}
				// With no users the state text is shown and the count reads 0/N. For example, 3
				// users in a circle of 8 members reads 3/8. N is always the current circle's
				// member count.
				if (hodler[index] != null && listMembersTemp.size() <= 0) {
					hodler[index].place_state.setVisibility(View.VISIBLE);
					hodler[index].place_member_num.setVisibility(View.VISIBLE);
					hodler[index].place_member_num.setText("0/" + Data.getCurrentCircle().getMembers().size());
				} else if (hodler[index] != null && listMembersTemp.size() > 0) {
					hodler[index].place_member_num.setVisibility(View.VISIBLE);
					hodler[index].place_member_num.setText(listMembersTemp.size() + "/"
							+ Data.getCurrentCircle().getMembers().size());
				} else if (hodler[index] == null) {
					hodler[index].place_member_num.setText("0/" + Data.getCurrentCircle().getMembers().size());
					return;
				}
				hodler[index].place_load.setVisibility(View.GONE);
				// Each grid cell binds the "avatar" value to the image view. A tap on a cell opens
				// that user's home through the User stored under user_info.
				hodler[index].place_members.setAdapter(new SimpleAdapter(context, listMembersTemp,
						R.layout.item_place_member, new String[] { "avatar" }, new int[] { R.id.img }));
				final ArrayList<HashMap<String, Object>> listMembers = listMembersTemp;
				hodler[position].place_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						@SuppressWarnings("unchecked")
						User user = (User) (User) listMembers.get(position).get("user_info");
						UserOperationUtil.openFriendHome(user.getId(), context);
					}
				});
			}
		});
		String mangerName = "";
		// The manager nickname comes from the cached user for the place's user id and stays empty
		// when no such user is found.
		if (Data.getUser(list.get(index).getUser_id()) != null) {
			mangerName = Data.getUser(list.get(index).getUser_id()).getNickname();
		}
		hodler[index].place_manager.setText(mangerName);
		hodler[index].place_name.setText(list.get(index).getName());
		App.bitmapUtils.display(hodler[index].place_img, ImageDownloader.getSquareUrl(list.get(index).getPicture()));
		hodler[position].place_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, since it is cast to start the edit screen with
				// the place passed as a Serializable extra.
				Intent intent = new Intent((Activity) context, PlaceEditActivity.class);
				intent.putExtra("place", (Serializable) list.get(index));
				((Activity) context).startActivity(intent);
			}
		});
		if (isShowDel) {
			hodler[position].place_del.setVisibility(View.VISIBLE);
		} else {
			hodler[position].place_del.setVisibility(View.GONE);
		}
		hodler[position].place_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Kept in a field so the confirm listener can dismiss the same dialog.
				dialog = UserOperationUtil.onCreateDialog(context, "删除亲密区域", "是否删除该亲密区域", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The dialog closes as soon as the request is sent. The place is removed
						// from the list only after the server confirms, and then the
						// circle data reloads.
						final Place place = list.get(position);
						PlaceAPI.deletePlace(place.getId(), new Callback<Void>() {
							@Override
							public void onSuccess(Void data) {
								// Removes by object, so the right place is dropped even if the
								// list changed while the request was pending.
								list.remove(place);
								Data.refreshCurrentCircle();
								notifyDataSetChanged();
								TipUtil.show("删除成功");
							}

							@Override
							public void onFailure(String code, String message) {
								TipUtil.show(message);
							}
						});
						dialog.dismiss();
					}
				}, "取消");
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Toggles one row's delete button without rebinding it, and does nothing when that position
	 * has no holder yet.
	 */
	public void setDelVisibility(boolean isShow, int position) {
		if (hodler[position] != null && hodler[position].place_del != null) {
			if (isShow) {
				hodler[position].place_del.setVisibility(View.VISIBLE);
			} else {
				hodler[position].place_del.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sizes a row for its member grid and fills it. Height is computed as (members / MAX_COLUMN)
	 * full rows times (4 + avatar height) plus 144 dp. With 9 members the integer division gives
	 * 2, so the result is 2 × (4 + avatar height) + dip2px(144). The height uses the list at
	 * position, while the grid contents come from the list at indexs[index].
	 */
	public void setMembers(int position, final int index) {
		if (hodler[index] == null || listMembers.get(indexs[index]).size() <= 0) {
			hodler[index].place_state.setVisibility(View.VISIBLE);
		}
		System.out.println("member height = " + context.getResources().getDimension(R.dimen.member_pic_height));
		float height0 = DensityUtil.dip2px(context, INIT_HEIGHT);
		float memberHeightPlusSpace = (4 + context.getResources().getDimension(R.dimen.member_pic_height));
		int height = (int) (listMembers.get(position).size() / MAX_COLUMN * memberHeightPlusSpace + height0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		hodler[position].place_size.setLayoutParams(params);
		hodler[index].place_members.setAdapter(new SimpleAdapter(context, listMembers.get(indexs[index]),
				R.layout.item_place_member, new String[] { "avatar" }, new int[] { R.id.img }));
		hodler[position].place_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User) listMembers.get(indexs[index]).get(position).get("user_info");
				UserOperationUtil.openFriendHome(user.getId(), context);
			}
		});
	}

	/**
	 * One row's views, filled in getView and read later by the server callback, setDelVisibility
	 * and setMembers.
	 */
	static class ViewHodler {
		TextView place_name;
		TextView place_member_num;
		ImageView place_img;
		TextView place_state;
		TextView place_manager;
		GridView place_members;
		RelativeLayout place_size;
		LinearLayout place_del;
		ProgressBar place_load;
	}
}
