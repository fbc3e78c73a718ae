/*
 * Watch screen that sends a sign-in request to the paired device and shows the reply. On creation
 * it reads the address cached by DataLayerListenerService: if there is one, it shows it with a
 * sign-in button; if not, it shows a refresh button that restarts this activity. Tapping sign-in
 * runs an AsyncTask that blocks for the connected node ids and sends an empty "/sign_in" message
 * to each of them. A "/sign_in_succeed" or "/sign_in_failed" reply is stored in signinResult and
 * shown on the main thread through the Handler, and all activities close two seconds later. A
 * "/get_address" message is republished on EventBus, and its first delivery to onEvent fills in
 * the address and rebinds the button.
 */
package com.lanrivan.circle.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvoi.android.common.ConnectionResult;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.ResultCallback;
import com.mobvoi.android.wearable.MessageApi;
import com.mobvoi.android.wearable.MessageEvent;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.NodeApi;
import com.mobvoi.android.wearable.Wearable;
import com.lanrivan.circle.App;
import com.lanrivan.circle.DataLayerListenerService;
import com.lanrivan.circle.R;
import com.lanrivan.circle.event.EventAddress;
import com.lanrivan.circle.util.IntentOperationUtils;
import com.lanrivan.circle.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashSet;

public class SignInActivity extends BaseActivity implements MobvoiApiClient.ConnectionCallbacks,
        MobvoiApiClient.OnConnectionFailedListener, MessageApi.MessageListener,
        NodeApi.NodeListener {

    public static final String TAG = "CircleWear";

    private static final String GET_ADDRESS = "/get_address";
    private static final String SIGN_IN = "/sign_in";

    private TextView tvContent;
    private TextView btnCheckIn;
    private ProgressBar imgLoading;
    private RelativeLayout rlSigninBg;
    private ImageView imgSigninState;
    private TextView tvSigninState;

    /**
     * Set by the first address event, so later address events are only logged and do not rebind
     * the button again.
     */
    private boolean isGetAddress = false;

    private final String SIGN_IN_SUCCEED = "/sign_in_succeed";
    private final String SIGN_IN_FAILED = "/sign_in_failed";

    /**
     * Starts as the failure path and is overwritten with the reply path in onMessageReceived
     * before ShowResultRunnble reads it.
     */
    private String signinResult = SIGN_IN_FAILED;

    private MobvoiApiClient mGoogleApiClient;

    /**
     * Created together with the activity, so the runnables that the message callbacks post here
     * update the views on the main thread.
     */
    private Handler mHandler = new Handler();

    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // Read once at creation; this local shadows the address field, which only onEvent sets.
        final String address = DataLayerListenerService.getMyAddress();
        // The views exist only after the stub has inflated its layout, so every lookup and
        // listener is set inside this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                tvContent = (TextView) stub.findViewById(R.id.tv_content);
                btnCheckIn = (TextView) stub.findViewById(R.id.btn_checkin);
                rlSigninBg = (RelativeLayout) stub.findViewById(R.id.rl_signin_bg);
                tvSigninState = (TextView) stub.findViewById(R.id.tv_signin_state);
                imgLoading = (ProgressBar) stub.findViewById(R.id.img_loading);
                imgSigninState = (ImageView) stub.findViewById(R.id.img_signin_state);

                if (StringUtil.isNotEmpty(address)) {
                    tvContent.setText(address);
                    btnCheckIn.setText(getResources().getString(R.string.btn_signin));
                    btnCheckIn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The overlay and spinner are shown before the asynchronous send and
                            // stay until a reply is shown.
                            rlSigninBg.setVisibility(View.VISIBLE);
                            imgLoading.setVisibility(View.VISIBLE);
                            sendSignIn();
                        }
                    });
                } else {
                    tvContent.setText(getResources().getString(R.string.title_no_position));
                    btnCheckIn.setText(getResources().getString(R.string.btn_refresh));
                    btnCheckIn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Finishing and starting this activity again makes a fresh onCreate
                            // read the cached address, which may have arrived in the meantime.
                            finish();
                            IntentOperationUtils.startSignIn(SignInActivity.this);
                        }
                    });
                }
            }
        });

        // onResume also calls connect, so it reconnects after onPause has disconnected.
        initGoogleApiClient();

    }


    private void initGoogleApiClient() {
        mGoogleApiClient = new MobvoiApiClient.Builder(this).addApi(Wearable.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are removed before disconnecting; onConnected adds them again on each
        // reconnection.
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        DataLayerListenerService.LOGD(TAG, "onConnected(): Successfully connected to Google API client");
        // Listeners are registered only once the client is connected, so messages that arrive
        // before that are not seen here.
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        DataLayerListenerService.LOGD(TAG, "onConnectionSuspended(): Connection to Google API client was suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "onConnectionFailed(): Failed to connect, with result: " + result);
    }


    @Override
    public void onMessageReceived(MessageEvent event) {
        DataLayerListenerService.LOGD(TAG, "onMessageReceived: in sign in  " + event.getPath());
        // Either reply path is stored as it is; showSignInResult later picks the matching display
        // by comparing with the same constants.
        if (event.getPath().equals(SIGN_IN_SUCCEED) || event.getPath().equals(SIGN_IN_FAILED)) {
            signinResult = event.getPath();
            mHandler.post(ShowResultRunnble);
        }
        // Empty payloads are ignored; a non-empty one is decoded with the default charset and
        // broadcast as an EventAddress.
        if (event.getPath().equals(GET_ADDRESS)
                && StringUtil.isNotEmpty(new String(event.getData()))) {
            EventBus.getDefault().post(new EventAddress(new String(event.getData())));
        }
    }

    private Runnable ShowResultRunnble = new Runnable() {

        @Override
        public void run() {
            showSignInResult(signinResult);
        }
    };

    /**
     * Shows the address received through onEvent and replaces the button's refresh handler with
     * one that sends the sign-in.
     */
    private Runnable sendSignInRunnble = new Runnable() {

        @Override
        public void run() {
            tvContent.setText(address);
            btnCheckIn.setText(getResources().getString(R.string.btn_signin));
            btnCheckIn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imgLoading.setVisibility(View.VISIBLE);
                    sendSignIn();
                }
            });
        }
    };

    /**
     * Closes every activity through App, which ends the sign-in flow after the result has been
     * shown.
     */
    private Runnable endRunnable = new Runnable() {

        @Override
        public void run() {
            App.getApp().finishAllActivity();
        }
    };

    @Override
    public void onPeerConnected(Node peer) {}

    @Override
    public void onPeerDisconnected(Node peer) {}

    /**
     * Sends an empty payload to one node id; the callback only logs the send status, and the
     * screen changes only when a reply message arrives.
     */
    private void sendSignIn(String node) {
        Wearable.MessageApi.sendMessage(mGoogleApiClient, node, SIGN_IN, new byte[0])
                .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {

                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (!sendMessageResult.getStatus().isSuccess()) {
                            Log.e(TAG,
                                    "Failed to send message with status code: "
                                            + sendMessageResult.getStatus().getStatusCode());
                        } else {
                            DataLayerListenerService.LOGD(TAG, "Successed to send message to application ");
                        }
                    }
                });
    }

    // Blocks until the connected nodes are known; call off the main thread.
    private Collection<String> getNodes() {
        // A set, so any repeated node id is sent only once.
        HashSet<String> results = new HashSet<String>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                .await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }

    /**
     * Runs the blocking node lookup and the sends on a background thread; with no connected nodes,
     * nothing is sent.
     */
    private class startSendSignIn extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            Collection<String> nodes = getNodes();
            for (String node : nodes) {
                sendSignIn(node);
            }
            return null;
        }

    }

    /**
     * Entry point for both sign-in click handlers.
     */
    public void sendSignIn() {
        new startSendSignIn().execute();
    }

    /**
     * Both known states hide the spinner, show the icon and text with their own image and color,
     * and schedule endRunnable after 2000 ms; any other state leaves the screen as it is.
     */
    private void showSignInResult(String state) {
        if (state.equals(SIGN_IN_SUCCEED)) {
            imgLoading.setVisibility(View.GONE);
            rlSigninBg.setVisibility(View.VISIBLE);
            imgSigninState.setVisibility(View.VISIBLE);
            tvSigninState.setVisibility(View.VISIBLE);
            imgSigninState.setImageResource(R.mipmap.ic_signin_smiley);
            tvSigninState.setTextColor(getResources().getColor(R.color.color_ff7043));
            tvSigninState.setText("签到成功");
            mHandler.postDelayed(endRunnable, 2000);
        } else if (state.equals(SIGN_IN_FAILED)) {
            imgLoading.setVisibility(View.GONE);
            rlSigninBg.setVisibility(View.VISIBLE);
            imgSigninState.setVisibility(View.VISIBLE);
            tvSigninState.setVisibility(View.VISIBLE);
            imgSigninState.setImageResource(R.mipmap.ic_signin_unhappy);
            tvSigninState.setTextColor(getResources().getColor(R.color.color_7c4dff));
            tvSigninState.setText("签到失败");
            mHandler.postDelayed(endRunnable, 2000);
        }
    }

    /**
     * Called by EventBus with an EventAddress; only the first call stores the address and posts
     * sendSignInRunnble to the main thread, and every call logs the address.
     */
    public void onEvent(EventAddress event) {
        if (!isGetAddress) {
            isGetAddress = true;
            address = event.getAddress();
            mHandler.post(sendSignInRunnble);
        }
        DataLayerListenerService.LOGD(TAG, "signin activity getaddress() +" + event.getAddress());
    }
}
