/*
 * Links the phone to a paired wearable through the Mobvoi wearable API. After the client connects,
 * the current location address is sent on /get_address to every connected node once after 1 s,
 * then checked every 10 s. A send happens only while the static isChange flag is set and the
 * current circle shares location. A successful send clears the flag, and setAddress raises it
 * again. A /sign_in message from the watch becomes a news post in the current circle, and the
 * outcome goes back on /sign_in_succeed or /sign_in_failed. Node lookups block, so all sends run
 * in AsyncTasks.
 */
package com.lanrivan.circle.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.ResultCallback;
import com.mobvoi.android.wearable.DataEventBuffer;
import com.mobvoi.android.wearable.MessageApi;
import com.mobvoi.android.wearable.MessageEvent;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.NodeApi;
import com.mobvoi.android.wearable.Wearable;
import com.mobvoi.android.wearable.WearableListenerService;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.datacontrol.Data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class DataLayerListenerService extends WearableListenerService implements
		MobvoiApiClient.ConnectionCallbacks {
	private static final String GET_ADDRESS = "/get_address";
	private static final String SIGN_IN = "/sign_in";
	private static final String SIGN_IN_SUCCEED = "/sign_in_succeed";
	private static final String SIGN_IN_FAILED = "/sign_in_failed";
	private static final String TAG = "demouser";
	/**
	 * Static, so shared by every instance. It is only stored and returned here; sends read the
	 * address from Data.getMyLocation().
	 */
	private static String address = "";
	/**
	 * Starts true so the first check after connecting sends the address.
	 */
	private static boolean isChange = true;
	private static final int TYPE_SIGN_SIGN = 4;
	private static final int TYPE_HELP = 5;
	MobvoiApiClient mGoogleApiClient;
	private final int DELAY_MILLIS = 10000;
	private Handler mHandler = new Handler();

	public static String getAddress() {
		return address;
	}

	/**
	 * Marks the address as changed so the next 10 s check resends it.
	 */
	public static void setAddress(String address) {
		DataLayerListenerService.address = address;
		isChange = true;
	}

	public void onCreate() {
		super.onCreate();
		mGoogleApiClient = new MobvoiApiClient.Builder(this)
				.addApi(Wearable.API).addConnectionCallbacks(this).build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(sendAddressRunnble);
		mHandler.removeCallbacks(sendAddressRunnble2);
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		LOGD(TAG, "onDataChanged: " + dataEvents);
	}

	public void onMessageReceived(MessageEvent messageEvent) {
		LOGD(TAG, "succeed message from wear onMessageReceived: "
				+ messageEvent.getPath());
		if (messageEvent.getPath().equals(SIGN_IN)) {
			// The payload bytes are decoded with the platform default charset. The text 求助 becomes
			// news type 5 and any other text becomes type 4, and the text itself is the news
			// content.
			if (new String(messageEvent.getData()).equals("求助")) {
				createSignIn(new String(messageEvent.getData()), 5);
			} else {
				createSignIn(new String(messageEvent.getData()), 4);
			}

		}

	}

	public void onPeerConnected(Node peer) {
		LOGD(TAG, "onPeerConnected: " + peer);
	}

	public void onPeerDisconnected(Node peer) {
		LOGD(TAG, "onPeerDisconnected: " + peer);
	}

	public static void LOGD(final String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * Removes any pending runs before posting, so a reconnect does not start a second 10 s loop
	 * beside the first.
	 */
	public void onConnected(Bundle connectionHint) {
		LOGD(TAG, "onConnected(): Successfully connected to Google API client");
		if (Data.getMyLocation() != null
				&& Data.getMyLocation().getAddress() != null) {
			setAddress(Data.getMyLocation().getAddress());
		}
		mHandler.removeCallbacks(sendAddressRunnble);
		mHandler.removeCallbacks(sendAddressRunnble2);
		mHandler.postDelayed(sendAddressRunnble2, 1000);
		mHandler.postDelayed(sendAddressRunnble, DELAY_MILLIS);

	}

	public void onConnectionSuspended(int cause) {
	}

	/**
	 * isChange is cleared only on a successful send, so a failure leaves it set and the next 10 s
	 * check retries. With several nodes, one success is enough to clear it.
	 */
	private void sendStartActivityMessage(String node) {
		Wearable.MessageApi
				.sendMessage(mGoogleApiClient, node, GET_ADDRESS,
						Data.getMyLocation().getAddress().getBytes())
				.setResultCallback(
						new ResultCallback<MessageApi.SendMessageResult>() {
							@Override
							public void onResult(
									MessageApi.SendMessageResult sendMessageResult) {
								if (!sendMessageResult.getStatus()
										.isSuccess()) {
									Log.e(TAG,
											"Failed to send message with status code: "
													+ sendMessageResult
															.getStatus()
															.getStatusCode());
								} else {
									LOGD(TAG,
											"Successed to send message of address to wear "
													+ Data.getMyLocation()
															.getAddress());
									isChange = false;
								}
							}
						});
	}

	/**
	 * Sends an empty payload; the path alone tells the watch whether the sign-in post succeeded.
	 */
	private void sendSignInResult(String node, final String path) {
		Wearable.MessageApi.sendMessage(mGoogleApiClient, node, path,
				new byte[0]).setResultCallback(
				new ResultCallback<MessageApi.SendMessageResult>() {
					@Override
					public void onResult(
							MessageApi.SendMessageResult sendMessageResult) {
						if (!sendMessageResult.getStatus().isSuccess()) {
							Log.e(TAG,
									"Failed to send message with status code: "
											+ sendMessageResult.getStatus()
													.getStatusCode());
						} else {
							LOGD(TAG,
									"Successed to send message of sign in to wear "
											+ path);
						}
					}
				});
	}

	/**
	 * await blocks until the node list arrives, so this must run off the main thread; the set
	 * drops duplicate node IDs.
	 */
	private Collection<String> getNodes() {
		HashSet<String> results = new HashSet<String>();
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi
				.getConnectedNodes(mGoogleApiClient).await();
		for (Node node : nodes.getNodes()) {
			results.add(node.getId());
		}
		return results;
	}

	private class StartSendAddressTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			Collection<String> nodes = getNodes();
			for (String node : nodes) {
				DataLayerListenerService.this.sendStartActivityMessage(node);
			}
			return null;
		}

	}

	/**
	 * args[0] is the result path sent to every node.
	 */
	private class StartSendSignInResult extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... args) {
			Collection<String> nodes = getNodes();
			for (String node : nodes) {
				DataLayerListenerService.this.sendSignInResult(node, args[0]);
			}
			return null;
		}

	}

	private Runnable sendAddressRunnble = new Runnable() {
		@Override
		public void run() {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
					&& isChange && Data.getMyLocation() != null
					&& Data.getMyLocation().getAddress() != null
					&& Data.getCurrentCircle() != null
					&& Data.getCurrentCircle().getOption().shareLocation()) {
				new StartSendAddressTask().execute();
			}
			// Reschedules itself after every check until onDestroy or onConnected removes it.
			mHandler.postDelayed(sendAddressRunnble, DELAY_MILLIS);
		}
	};

	/**
	 * Makes the same checks as sendAddressRunnble but runs only once, giving a quick first send 1
	 * s after connecting.
	 */
	private Runnable sendAddressRunnble2 = new Runnable() {
		@Override
		public void run() {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
					&& isChange && Data.getMyLocation() != null
					&& Data.getMyLocation().getAddress() != null
					&& Data.getCurrentCircle() != null
					&& Data.getCurrentCircle().getOption().shareLocation()) {
				new StartSendAddressTask().execute();
			}
		}
	};

	/**
	 * When no current circle id is set, nothing is posted and the watch gets no reply. Otherwise
	 * the post goes to that single circle, and the callback reports success or failure to all
	 * connected nodes.
	 */
	public void createSignIn(String signType, int type) {
		List<Long> circleIdList = new ArrayList<Long>();
		if (Data.getCurrentCircleId() != null) {
			circleIdList.add(Data.getCurrentCircleId());
			NewsAPI.createNews(circleIdList, type, 0, signType, null,
					new Callback<Behavior>() {
						@Override
						public void onSuccess(Behavior data) {
							new StartSendSignInResult()
									.execute(SIGN_IN_SUCCEED);
						}

						@Override
						public void onFailure(String code, String message) {
							new StartSendSignInResult()
									.execute(SIGN_IN_FAILED);
						}
					});
		}
	}
}
