// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): the client of the watch link; connecting always succeeds.
package com.mobvoi.android.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mobvoi.android.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class MobvoiApiClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/**
		 * The listener is dropped in this stub, since connecting here never fails; the Mobvoi
		 * client calls it when a connection attempt fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public MobvoiApiClient build() {
			return new MobvoiApiClient(callbacks);
		}
	}

	private final List<ConnectionCallbacks> callbacks;
	private volatile boolean connected;

	private MobvoiApiClient(List<ConnectionCallbacks> callbacks) {
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!connected) {
				return;
			}
			for (ConnectionCallbacks callback : callbacks) {
				callback.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
