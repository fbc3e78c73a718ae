// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): the result of a call, carrying its status.
package com.mobvoi.android.common.api;

public interface Result {

	Status getStatus();
}
