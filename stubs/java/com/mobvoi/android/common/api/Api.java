// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): an API a client is built with.
package com.mobvoi.android.common.api;

public class Api {
}
