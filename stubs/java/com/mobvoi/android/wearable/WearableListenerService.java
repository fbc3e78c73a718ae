// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): a service receiving the link's events; while it lives it listens for messages.
package com.mobvoi.android.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

	private final MessageApi.MessageListener messageListener = event -> onMessageReceived(event);

	@Override
	public void onCreate() {
		super.onCreate();
		Wearable.MessageApi.addListener(null, messageListener);
	}

	@Override
	public void onDestroy() {
		Wearable.MessageApi.removeListener(null, messageListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}

	public void onPeerConnected(Node peer) {
	}

	public void onPeerDisconnected(Node peer) {
	}
}
