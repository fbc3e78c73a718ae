/*
 * Draws up to five bitmaps as circles inside one white disc. setImageBitmaps keeps only the first
 * five entries and redraws. One bitmap fills the disc. More bitmaps become equal circles around
 * the inner edge, from the top going clockwise. drawAvatar clips each one to its circle. An empty
 * list falls back to plain ImageView drawing.
 */
package com.lanrivan.circle.view.circluaravatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrivan.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合点的组合头像：最多5个成员头像，各裁成小圆，围成一圈放在一个大圆里（只有一个时占满整个圆）。
 * 列表里为null的项（缓存里没有的头像）画默认头像。
 */
public class CircularImageView extends ImageView {

	private static final int MAX_AVATARS = 5;

	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Path clip = new Path();
	private final Rect rect = new Rect();
	private Drawable defaultAvatar;

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBitmaps(ArrayList<Bitmap> list) {
		bitmaps.clear();
		for (int i = 0; i < list.size() && i < MAX_AVATARS; i++) {
			bitmaps.add(list.get(i));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmaps.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, radius, paint);
		int n = bitmaps.size();
		if (n == 1) {
			drawAvatar(canvas, bitmaps.get(0), cx, cy, radius);
			return;
		}
		// n个小圆贴着大圆内侧围成一圈，相邻小圆相切
		double sin = Math.sin(Math.PI / n);
		// The circle centers sit at R - r from the middle and neighbours touch, so 2(R -
		// r)sin(pi/n) = 2r, which gives r = R sin/(1 + sin). For n = 2, r = R/2. For n = 4 and R =
		// 100, r is about 41.4.
		float small = (float) (radius * sin / (1 + sin));
		for (int i = 0; i < n; i++) {
			// Angle -pi/2 is the top, and y grows downward, so rising angles go clockwise.
			double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
			float x = cx + (float) ((radius - small) * Math.cos(angle));
			float y = cy + (float) ((radius - small) * Math.sin(angle));
			drawAvatar(canvas, bitmaps.get(i), x, y, small);
		}
	}

	private void drawAvatar(Canvas canvas, Bitmap bitmap, float x, float y, float r) {
		rect.set((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
		clip.reset();
		clip.addCircle(x, y, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, null, rect, paint);
		} else {
			// The default drawable is loaded on first need and reused for every null or recycled
			// bitmap.
			if (defaultAvatar == null) {
				defaultAvatar = getResources().getDrawable(R.drawable.ic_default_avatar);
			}
			defaultAvatar.setBounds(rect);
			defaultAvatar.draw(canvas);
		}
		canvas.restore();
	}
}
