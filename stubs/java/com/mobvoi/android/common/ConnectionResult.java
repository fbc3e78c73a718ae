// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): the reason a client failed to connect (this link never fails).
package com.mobvoi.android.common;

public class ConnectionResult {
}
