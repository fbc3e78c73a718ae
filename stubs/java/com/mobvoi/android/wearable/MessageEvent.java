// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): a message received from a device.
package com.mobvoi.android.wearable;

public interface MessageEvent {

	String getPath();

	byte[] getData();
}
