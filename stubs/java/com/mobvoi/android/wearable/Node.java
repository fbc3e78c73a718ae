// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): a connected device.
package com.mobvoi.android.wearable;

public interface Node {

	String getId();
}
