/*
 * Shows a drop-down list of checkable rows in a PopupWindow under an anchor view. Checked row
 * indexes are kept in checkPosionSet and mirrored into each row map's "check" entry, which the
 * SimpleAdapter binds to the row checkbox. In multi mode, the default, a click toggles a row. In
 * single mode a click picks one row and closes the popup. Each click goes to the caller's
 * OnItemSelectedListener, and with drawable ids given, opening and closing swap the anchor's
 * background and spin it.
 */
package com.lanrivan.circle.component;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.lanrivan.circle.R;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PopuWidowSpinner {
	private View dropView;
	private ListView listView;
	private PopupWindow popupWindow;
	private SimpleAdapter simpleAdapter;

	private List<HashMap<String, Object>> datalist;

	/**
	 * Live set of checked row indexes; the getter returns this same set, so callers see later
	 * clicks.
	 */
	private HashSet<Integer> checkPosionSet = new HashSet<Integer>();

	public HashSet<Integer> getCheckPosionSet() {
		return checkPosionSet;
	}

	/**
	 * Each row map needs a Boolean under "check", which is unboxed below, and a "name" for the
	 * text. A non-null inderDrawableIds needs two entries: 0 is shown while open, 1 after closing.
	 */
	public PopuWidowSpinner(final View dropView, int[] inderDrawableIds,
			List<HashMap<String, Object>> data,
			final AdapterView.OnItemSelectedListener listener, int widthOnDp) {
		this.dropView = dropView;
		datalist = data;
		listView = new ListView(dropView.getContext());
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view instanceof Checkable) {
					if (!isMulCheck) {
						final Checkable mCheckable = ((Checkable) view);
						mCheckable.setChecked(true);
						// Single mode clears the set and every row's flag first, so only the
						// clicked row stays checked.
						checkPosionSet.clear();
						for (int i = 0; i < datalist.size(); i++) {
							datalist.get(i).put("check", false);
						}

						LogUtil.i("popu item onclick", "mCheckable.isChecked() "
								+ mCheckable.isChecked());
						checkPosionSet.add(position);
						datalist.get(position).put("check", true);
						if (listener != null) {
							listener.onItemSelected(parent, view, position, id);
						}
						// Closing here also runs the dismiss listener's background swap and
						// closing spin.
						popupWindow.dismiss();
					} else {
						final Checkable mCheckable = ((Checkable) view);
						// Multi mode flips the row and keeps the popup open; the set and map
						// follow the checkbox's new state.
						mCheckable.toggle();
						if (mCheckable.isChecked()) {
							checkPosionSet.add(position);
							datalist.get(position).put("check", true);
						} else {
							checkPosionSet.remove(position);
							datalist.get(position).put("check", false);
						}
						if (listener != null) {
							listener.onItemSelected(parent, view, position, id);
						}
					}
				}

			}
		});
		// Seeds the set from the initial flags, e.g. false, true, true gives {1, 2}.
		for (int i = 0; i < data.size(); i++) {
			if ((boolean) data.get(i).get("check")) {
				checkPosionSet.add(i);
			}
		}
		this.listView.setBackgroundResource(R.drawable.bg_indr_rightup);
		popupWindow = new PopupWindow(this.listView,
				DeviceUtil.dip2px(widthOnDp), ViewGroup.LayoutParams.WRAP_CONTENT);
		simpleAdapter = new SimpleAdapter(dropView.getContext(),
				data, R.layout.item_list_check,
				new String[] { "name", "check" }, new int[] { R.id.textView1,
						R.id.checkBox1 });
		this.listView.setAdapter(simpleAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background with focusable and outside-touchable lets an outside touch or the
		// back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// These fields are read at dismiss time, so values assigned after registration are
				// seen.
				if (mInderDrawableIds != null) {
					dropView.setBackgroundResource(mInderDrawableIds[1]);
					dropView.startAnimation(RoutAnimation);
				}
			}
		});
		this.mInderDrawableIds = inderDrawableIds;
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so with 0.5f the anchor spins about its
		// centre through 765 degrees, two turns plus 45.
		RoutAnimation = new RotateAnimation(720 + 45, 0, 1, 0.5f, 1, 0.5f);
		RoutAnimation.setDuration(800);
		// 如果使用了这个插值器，动画效果会开始先加速，然后减速
		RoutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// fillAfter keeps the end angle, so while open the anchor stays turned 45 degrees until
		// the closing spin returns it to 0.
		RoutAnimation.setFillAfter(true);
		RoinAnimation = new RotateAnimation(0, 720 + 45, 1, 0.5f, 1, 0.5f);
		// 如果使用了这个插值器，动画效果会开始先加速，然后减速
		RoinAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		RoinAnimation.setDuration(800);
		RoinAnimation.setFillAfter(true);

	}

	public PopuWidowSpinner(final View dropView, int[] inderDrawableIds,
			List<HashMap<String, Object>> data,
			final AdapterView.OnItemSelectedListener listener) {
		this(dropView, inderDrawableIds, data, listener, 187);

	}


	public void showDropLeft() {
		showDropLeft(160);
	}

	public void showDropLeft(int xoffset) {
		// The negative x offset moves the popup left of the anchor by xoffset dp, 160 by default.
		popupWindow.showAsDropDown(dropView, DeviceUtil.dip2px(xoffset) * -1, 0);
		if (mInderDrawableIds != null) {
			dropView.setBackgroundResource(mInderDrawableIds[0]);
			dropView.startAnimation(RoinAnimation);

		}
	}

	public enum Mode {
		Mult, Single
	}

	/**
	 * Stays true, meaning multi-select, until setSelectMode(Mode.Single) is called.
	 */
	boolean isMulCheck = true;
	private Animation RoinAnimation;
	private Animation RoutAnimation;
	private int[] mInderDrawableIds;

	public void setSelectMode(Mode mode) {
		switch (mode) {
		case Mult:
			isMulCheck = true;
			break;
		case Single:
			isMulCheck = false;
			break;
		default:
			isMulCheck = false;
			break;
		}
	}

}
