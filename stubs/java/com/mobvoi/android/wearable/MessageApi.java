// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): sends messages to devices and hands received ones to the registered listeners.
package com.mobvoi.android.wearable;

import android.os.Handler;
import android.os.Looper;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Result;
import com.mobvoi.android.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {

	public interface SendMessageResult extends Result {
	}

	public interface MessageListener {

		void onMessageReceived(MessageEvent event);
	}

	private final List<MessageListener> listeners = new ArrayList<MessageListener>();

	MessageApi() {
	}

	/** Both ends of the link run in this process: the message goes to the listeners registered here, each taking the paths it handles. */
	public PendingResult<SendMessageResult> sendMessage(MobvoiApiClient client, String nodeId, String path, byte[] data) {
		deliverMessage(path, data);
		return new PendingResult<SendMessageResult>(new SendMessageResult() {
			@Override
			public Status getStatus() {
				return Status.SUCCESS;
			}
		});
	}

	public synchronized void addListener(MobvoiApiClient client, MessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(MobvoiApiClient client, MessageListener listener) {
		listeners.remove(listener);
	}

	/** Test hook standing for a device: posts a message on the main looper to every registered listener. */
	public static void deliverMessage(final String path, final byte[] data) {
		final MessageEvent event = new MessageEvent() {
			@Override
			public String getPath() {
				return path;
			}

			@Override
			public byte[] getData() {
				return data;
			}
		};
		new Handler(Looper.getMainLooper()).post(() -> {
			List<MessageListener> targets;
			synchronized (Wearable.MessageApi) {
				targets = new ArrayList<MessageListener>(Wearable.MessageApi.listeners);
			}
			for (MessageListener listener : targets) {
				listener.onMessageReceived(event);
			}
		});
	}
}
