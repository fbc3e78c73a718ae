// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): the entry point to the wearable APIs.
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.Api;

public class Wearable {

	public static final Api API = new Api();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();
}
