// Stand-in for the wearable library's WatchViewStub (android.support.wearable.view): inflates its rectLayout, then tells the listener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private int rectLayout;
	private boolean inflated;
	private OnLayoutInflatedListener listener;

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("rectLayout".equals(attrs.getAttributeName(i))) {
				rectLayout = attrs.getAttributeResourceValue(i, 0);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Always inflates rectLayout on finishing inflation, unlike the wearable library, which
		// picks round or rect layout from window insets.
		if (rectLayout != 0) {
			LayoutInflater.from(getContext()).inflate(rectLayout, this, true);
			inflated = true;
			if (listener != null) {
				listener.onLayoutInflated(this);
			}
		}
	}

	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		this.listener = listener;
		if (inflated && listener != null) {
			listener.onLayoutInflated(this);
		}
	}
}
