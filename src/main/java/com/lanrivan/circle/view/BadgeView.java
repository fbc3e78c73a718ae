/*
 * A red rounded count label. The target constructor puts a new FrameLayout at the target's index
 * with the target's layout params, moves the target into it and stacks the badge on top, hidden
 * until show. badgePosition is turned into FrameLayout gravity and margins by applyPosition. Both
 * setBadgePosition and applyLayoutParams call it. setIsWeight and applyLayoutParamsForButton then
 * adjust sizes inside the container.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrivan.circle.util.DeviceUtil;

/**
 * 未读数红点：红底白字的小圆角标签。
 * 用 BadgeView(Context, View target) 创建时，把target换成一个FrameLayout，target和角标都放进去，角标压在target的一角。
 * 数字由调用方写入（"9+"等），为0时由调用方隐藏。
 */
public class BadgeView extends TextView {

	/** 右上角（默认） */
	public static final int POSITION_TOP_RIGHT = 2;
	/** 顶部、水平居中略偏右：用于居中显示文字的宽按钮，角标贴在文字右上方 */
	public static final int POSITION_TOP_CENTER_RIGHT = 11;

	private View target;
	/**
	 * It is read each time layout params are rebuilt, so a position set before applyLayoutParams
	 * also takes effect.
	 */
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/** target必须已在一个父布局中 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		this.target = target;
		ViewGroup parent = (ViewGroup) target.getParent();
		// The index and params are read before the target is removed, so the container takes the
		// target's exact slot, weight included.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		// Inside the container the target keeps only its width and height. A size of 0 from a
		// weighted layout stays 0 until setIsWeight(true).
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		container.addView(this);
		applyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setVisibility(View.GONE);
	}

	private void init() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(DeviceUtil.dip2px(8));
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth(DeviceUtil.dip2px(16));
		setMinHeight(DeviceUtil.dip2px(16));
		int padding = DeviceUtil.dip2px(4);
		setPadding(padding, 0, padding, 0);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * target的宽高由layout_weight分得（宽或高写成0）时传true：target在容器里铺满容器，容器保留原来的weight；
	 * 否则target保持原来的宽高。
	 */
	public void setIsWeight(boolean isWeight) {
		if (target == null) {
			return;
		}
		// The container carries the target's original params, set in the constructor.
		ViewGroup.LayoutParams containerLp = ((View) target.getParent()).getLayoutParams();
		if (isWeight) {
			target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			target.setLayoutParams(new FrameLayout.LayoutParams(containerLp.width, containerLp.height));
		}
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		// This applies only once the badge sits in a FrameLayout. Otherwise the stored position is
		// used at the next applyLayoutParams.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			applyPosition(lp);
			setLayoutParams(lp);
		}
	}

	/** 按钮上的角标：自身大小，贴在按钮角上并留一点边距 */
	public void applyLayoutParamsForButton() {
		applyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		int margin = DeviceUtil.dip2px(2);
		lp.setMargins(margin, margin, margin, margin);
		setLayoutParams(lp);
	}

	public void applyLayoutParams(int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		applyPosition(lp);
		setLayoutParams(lp);
	}

	private void applyPosition(FrameLayout.LayoutParams lp) {
		if (badgePosition == POSITION_TOP_CENTER_RIGHT) {
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			// The badge is centered, then pushed 28dp right by the left margin, so it lands just
			// right of the center.
			lp.leftMargin = DeviceUtil.dip2px(28);
		} else {
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
		}
	}
}
