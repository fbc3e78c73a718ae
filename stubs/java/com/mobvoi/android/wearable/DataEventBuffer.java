// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): a batch of data-item changes (none ever arrive here).
package com.mobvoi.android.wearable;

public class DataEventBuffer {
}
