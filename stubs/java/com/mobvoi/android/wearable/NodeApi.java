// Stand-in for the Mobvoi (Ticwear) wearable API (com.mobvoi.android): the connected devices: one, the other end in this process.
package com.mobvoi.android.wearable;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Result;
import com.mobvoi.android.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

	public interface GetConnectedNodesResult extends Result {

		List<Node> getNodes();
	}

	public interface NodeListener {

		void onPeerConnected(Node peer);

		void onPeerDisconnected(Node peer);
	}

	/** The other end of the link (the phone for the watch, the watch for the phone); its messages go through MessageApi. */
	private static final Node PEER = () -> "peer";

	NodeApi() {
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(MobvoiApiClient client) {
		final List<Node> nodes = new ArrayList<Node>();
		nodes.add(PEER);
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
			@Override
			public List<Node> getNodes() {
				return nodes;
			}

			@Override
			public Status getStatus() {
				return Status.SUCCESS;
			}
		});
	}

	/** No device ever connects or leaves, so node listeners are never called. */
	public void addListener(MobvoiApiClient client, NodeListener listener) {
	}

	public void removeListener(MobvoiApiClient client, NodeListener listener) {
	}
}
