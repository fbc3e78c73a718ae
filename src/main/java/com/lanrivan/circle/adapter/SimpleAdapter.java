/*
 * Binds list rows from Maps by pairing from keys with to view ids in order. getView inflates
 * mResource only when there is no convertView, then bindView looks up each target view, offers it
 * first to an optional ViewBinder, and otherwise applies setViewValue's rules by view type.
 * Subclasses reuse mData, mFrom, mTo and the ViewHodler cache, and can override setViewImage or
 * setViewText to change how values are shown. The scroll listener methods do nothing here.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.view.BadgeView;
import com.lanrivan.circle.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目自己的SimpleAdapter：把每行Map里from[i]的值绑定到id为to[i]的View上。
 * 与系统的不同：图片值可以是资源id（数字或数字字符串）、Drawable或图片地址（交给App.bitmapUtils加载）；
 * 圆形头像先重置为默认头像；BadgeView为空或0时隐藏、大于9时显示"9+"；查找过的View缓存在行的ViewHodler里。
 */
public class SimpleAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * The caller's list is kept by reference, so rows are always read from it by position.
	 */
	protected List<? extends Map<String, ?>> mData;
	protected int mResource;
	protected String[] mFrom;
	protected int[] mTo;
	protected ViewBinder mViewBinder;
	protected LayoutInflater mInflater;
	protected Context mContext;

	public SimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView == null ? mInflater.inflate(mResource, parent, false) : convertView;
		bindView(position, v);
		return v;
	}

	/**
	 * 复用行上的ViewHodler（没有就新建并放进tag），然后逐个绑定to里的View。
	 * 只循环to.length次，所以from可以比to长。
	 */
	protected void bindView(int position, View view) {
		Map<String, ?> dataSet = mData.get(position);
		// A null row leaves the view as it was, possibly still showing a recycled row's content.
		if (dataSet == null) {
			return;
		}
		ViewHodler holder;
		if (view.getTag() instanceof ViewHodler) {
			holder = (ViewHodler) view.getTag();
		} else {
			holder = new ViewHodler();
			for (int id : mTo) {
				holder.viewMap.put(id, view.findViewById(id));
			}
			view.setTag(holder);
		}
		for (int i = 0; i < mTo.length; i++) {
			// Searched again when an earlier lookup found nothing.
			View v = getViewFromViewHolder(holder, view, mTo[i]);
			if (v == null) {
				continue;
			}
			// mFrom is indexed in step with mTo, so it must hold at least mTo.length keys.
			Object data = dataSet.get(mFrom[i]);
			// Null becomes empty text, so a missing key shows as blank in text views.
			String text = data == null ? "" : data.toString();
			// Default rules run when there is no binder or the binder returns false.
			if (mViewBinder == null || !mViewBinder.setViewValue(v, data, text)) {
				setViewValue(v, data, text);
			}
		}
	}

	/**
	 * Checkable只接受Boolean（也是TextView时写文字），否则抛异常；其余规则见类注释。
	 */
	private void setViewValue(View v, Object data, String text) {
		if (v instanceof Checkable) {
			// A view that is both Checkable and a TextView takes the text when the value is not a
			// Boolean.
			if (data instanceof Boolean) {
				((Checkable) v).setChecked((Boolean) data);
			} else if (v instanceof TextView) {
				setViewText((TextView) v, text);
			} else {
				throw new IllegalStateException(v.getClass().getName() + " should be bound to a Boolean, not a "
						+ (data == null ? "<unknown type>" : data.getClass()));
			}
		} else if (v instanceof BadgeView) {
			// The text must parse as an int; e.g. "3" shows 3, "12" shows "9+", and "" or "0" hide
			// the badge while keeping its space.
			int count = text.equals("") ? 0 : Integer.valueOf(text);
			setViewText((TextView) v, count == 0 ? "" : count > 9 ? "9+" : String.valueOf(count));
			v.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
		} else if (v instanceof TextView) {
			setViewText((TextView) v, text);
		} else if (v instanceof ImageView) {
			// The default avatar is set before loading, so a recycled avatar never lingers while a
			// new image loads.
			if (v instanceof CircleImageView) {
				((ImageView) v).setImageResource(R.drawable.ic_default_avatar);
			}
			// Integer values are resource ids; anything else except a Drawable goes through its
			// text form.
			if (data instanceof Integer) {
				setViewImage((ImageView) v, (Integer) data);
			} else if (data instanceof Drawable) {
				((ImageView) v).setImageDrawable((Drawable) data);
			} else {
				setViewImage((ImageView) v, text);
			}
		} else {
			throw new IllegalStateException(v.getClass().getName() + " is not a "
					+ " view that can be bounds by this SimpleAdapter");
		}
	}

	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	/** 数字字符串当作资源id，其他当作图片地址 */
	public void setViewImage(ImageView v, String value) {
		try {
			// A digit string such as "42" is used as a resource id; text that fails parseInt goes
			// to App.bitmapUtils instead.
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			App.bitmapUtils.display(v, value);
		}
	}

	public void setViewText(TextView v, String text) {
		v.setText(text);
	}

	/** 按id查找行内的View并缓存；没找到的也记下（null），下次再找 */
	protected View getViewFromViewHolder(ViewHodler viewholder, View view, int id) {
		View v = viewholder.viewMap.get(id);
		if (v == null) {
			v = view.findViewById(id);
			viewholder.viewMap.put(id, v);
		}
		return v;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 自定义绑定：返回true表示已处理，否则按默认规则绑定 */
	public interface ViewBinder {
		boolean setViewValue(View view, Object data, String textRepresentation);
	}

	public static class ViewHodler {
		/**
		 * Keys are the Integer view ids from mTo; a null value records a failed lookup.
		 */
		public HashMap<Object, View> viewMap = new HashMap<Object, View>();
	}
}
