/*
 * Watch-side wearable listener service that holds process-wide static state: the latest address
 * sent on the "/get_address" message path, and connected and login flags, each flag behind its own
 * lock. It builds and connects its own wearable API client when created and disconnects it when
 * destroyed. When the paired peer disconnects, it closes every activity through App and starts the
 * main screen again. Other classes read the cached address through getMyAddress; SignInActivity
 * does so when it is created.
 */
package com.lanrivan.circle;

import android.os.Bundle;
import android.util.Log;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.wearable.DataEventBuffer;
import com.mobvoi.android.wearable.MessageEvent;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.Wearable;
import com.mobvoi.android.wearable.WearableListenerService;
import com.lanrivan.circle.util.IntentOperationUtils;

public class DataLayerListenerService extends WearableListenerService implements
        MobvoiApiClient.ConnectionCallbacks {

    public static final String TAG = "CircleWear";

    private static final String GET_ADDRESS = "/get_address";

    /**
     * Each flag has its own lock, so a reader of one flag never waits on a writer of the other.
     */
    private static Object lockConnected = new Object();
    private static Object lockLogin = new Object();

    private static boolean isConnected = false;
    private static boolean isLogin = false;

    /**
     * Volatile so an address written by the listener callback is seen by readers on other threads;
     * the empty default is what SignInActivity treats as having no position.
     */
    private static volatile String myAddress = "";

    MobvoiApiClient mGoogleApiClient;

    public static String getMyAddress() {
        return myAddress;
    }

    public static void setMyAddress(String address) {
        myAddress = address;
    }

    public static boolean isConnected() {
        synchronized (lockConnected) {
            return isConnected;
        }
    }

    public static void setIsConnected(boolean isConnected) {
        synchronized (lockConnected) {
            DataLayerListenerService.isConnected = isConnected;
        }
    }

    public static boolean isLogin() {
        synchronized (lockLogin) {
            return isLogin;
        }
    }

    public static void setIsLogin(boolean isLogin) {
        synchronized (lockLogin) {
            DataLayerListenerService.isLogin = isLogin;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mGoogleApiClient = new MobvoiApiClient.Builder(this).addApi(Wearable.API)
                .addConnectionCallbacks(this).build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        LOGD(TAG, "onDataChanged: " + dataEvents);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The payload bytes are decoded with the platform default charset; an empty payload
        // replaces any earlier address with an empty string.
        if (messageEvent.getPath().equals(GET_ADDRESS)) {
            LOGD(TAG,
                    "in DatalayerListenerService onMessageReceived:  from application"
                            + new String(messageEvent.getData()));
            setMyAddress(new String(messageEvent.getData()));
        }

    }

    @Override
    public void onPeerConnected(Node peer) {
        LOGD(TAG, "onPeerConnected: " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        LOGD(TAG, "onPeerDisconnected: " + peer);
        // Activities are finished before the main screen starts, so the main screen is the only
        // one left open.
        App.getApp().finishAllActivity();
        IntentOperationUtils.startMain(this);

    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }


    /**
     * Shared debug logger, also used by SignInActivity.
     */
    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

}
