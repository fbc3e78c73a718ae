// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): receives a call's result on the main looper.
package com.mobvoi.android.common.api;

public interface ResultCallback<R extends Result> {

	void onResult(R result);
}
