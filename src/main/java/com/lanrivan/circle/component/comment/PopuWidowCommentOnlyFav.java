/*
 * Shows a smaller popup with only the five emotion icons. The constructor inflates the layout,
 * wires each icon to this object, shows the popup beside the anchor and fades in the icons. A
 * click dismisses the popup and goes to the listener chained on through setOnClickListener. With
 * no listener set, a click only dismisses.
 */
package com.lanrivan.circle.component.comment;

import android.app.Service;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.daimajia.androidanimations.library.Techniques;
import com.lanrivan.circle.R;
import com.lanrivan.circle.util.DeviceUtil;

/**
 * 只显示表情的评论界面 通过 setOnClickListener来设置行为的回调
 */
public class PopuWidowCommentOnlyFav implements View.OnClickListener {

	private PopupWindow popupWindow;

	private View view;

	private View dropView;

	View.OnClickListener mOnClickListener;

	public PopuWidowCommentOnlyFav(final View setdparent) {
		dropView = setdparent;
		LayoutInflater li = (LayoutInflater) dropView.getContext()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.commentonlyfav, null);

		view.findViewById(R.id.ic_emotion_angry).setOnClickListener(this);
		view.findViewById(R.id.ic_emotion_awesome).setOnClickListener(this);
		view.findViewById(R.id.ic_emotion_horror).setOnClickListener(this);
		view.findViewById(R.id.ic_emotion_like).setOnClickListener(this);
		view.findViewById(R.id.ic_emotion_smile).setOnClickListener(this);

		// Uses the same 230dp width as PopuWidowComment, but the height is 65dp instead of 168dp.
		popupWindow = new PopupWindow(view, DeviceUtil.dip2px(230),
				DeviceUtil.dip2px(65));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(view.getResources().getDrawable(
				R.drawable.bg_indr_right));
		popupWindow.setOutsideTouchable(true);
		popupWindow
				.setAnimationStyle(android.R.style.Animation_InputMethod);
		showDropLeft();

		ViewGroup vg = (ViewGroup) view.findViewById(R.id.linearLayout1);

		Techniques.FadeIn.getAnimator().animate(vg.getChildAt(0));
		Techniques.FadeIn.getAnimator().animate(vg.getChildAt(1));
		Techniques.FadeIn.getAnimator().animate(vg.getChildAt(2));
		Techniques.FadeIn.getAnimator().animate(vg.getChildAt(3));
		Techniques.FadeIn.getAnimator().animate(vg.getChildAt(4));
	}

	/**
	 * Uses the same placement as PopuWidowComment: shifted left by the popup width less 24dp, and
	 * 10dp below the anchor's top.
	 */
	private void showDropLeft() {

		Rect r = new Rect();
		dropView.getGlobalVisibleRect(r);// 获取相对于androidsystem的坐标
		popupWindow.showAtLocation(dropView, Gravity.NO_GRAVITY, r.left
				- popupWindow.getWidth() + DeviceUtil.dip2px(24), r.top
				+ DeviceUtil.dip2px(10));
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		if (mOnClickListener != null)
			mOnClickListener.onClick(v);
	}

	/**
	 * Returns this so the call chains onto the constructor. The popup is already showing by then,
	 * and clicks only reach the listener once it is set.
	 */
	public PopuWidowCommentOnlyFav setOnClickListener(
			View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
		return this;
	}

}
