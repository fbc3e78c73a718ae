/*
 * Shows a menu item's action view with an icon and a count, and makes the item visible. update
 * searches the action view depth-first for the first ImageView and the first TextView. It paints
 * the icon white and gives the count a rounded background in the style's color. Clicks on the
 * action view are sent back to the activity's onOptionsItemSelected. hide only hides the item, so
 * a later update shows it again.
 */
package com.lanrivan.circle.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

/**
 * 带数字角标的菜单项。调用方先 item.setActionView(R.layout.menu_badge_large)，
 * 这里在该布局里的第一个ImageView上画图标、第一个TextView上写数字，点击时仍走Activity的onOptionsItemSelected。
 */
public class ActionItemBadge {

	/**
	 * Each constant holds the background color used behind the count.
	 */
	public enum BadgeStyle {
		RED_LARGE(Color.RED);

		private final int color;

		BadgeStyle(int color) {
			this.color = color;
		}
	}

	public static void update(final Activity activity, final MenuItem menu, Iconify.IconValue icon, BadgeStyle style,
			int badgeCount) {
		View actionView = menu.getActionView();
		ImageView iconView = findView(actionView, ImageView.class);
		if (iconView != null) {
			iconView.setImageDrawable(new IconDrawable(activity, icon).color(Color.WHITE).actionBarSize());
		}
		TextView badge = findView(actionView, TextView.class);
		if (badge != null) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(style.color);
			// A corner radius equal to the text size rounds off the ends of the count label.
			bg.setCornerRadius(badge.getTextSize());
			badge.setBackground(bg);
			badge.setText(String.valueOf(badgeCount));
			badge.setVisibility(View.VISIBLE);
		}
		// A custom action view does not run the item's own selection, so its clicks are passed to
		// onOptionsItemSelected here.
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onOptionsItemSelected(menu);
			}
		});
		menu.setVisible(true);
	}

	public static void hide(MenuItem menu) {
		menu.setVisible(false);
	}

	/**
	 * Checks the view first, then its children in order, depth-first. It returns the first match,
	 * or null when nothing in the tree has the type.
	 */
	private static <T extends View> T findView(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findView(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
