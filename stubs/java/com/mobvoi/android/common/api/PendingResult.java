// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): the result of a call, awaited or delivered to a callback posted on the main looper.
package com.mobvoi.android.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
	}
}
