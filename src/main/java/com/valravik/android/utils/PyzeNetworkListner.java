/*
 * Tells a listener whether the device is connected, driven by the system connectivity broadcast.
 * register builds a receiver, attaches the listener and registers the receiver with the given
 * context. Each broadcast then makes onReceive read the active network, log the state and notify
 * the listener.
 */
package com.valravik.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PyzeNetworkListner extends BroadcastReceiver {
    public interface ConnectivityListener {
        public void onConnectivityChanged(boolean isConnected);
    }

    private ConnectivityListener listener;
    public PyzeNetworkListner() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, and no active network at all
        // counts as disconnected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            PyzeLog.info("NET","connected"+isConnected);

        }
        else {
            PyzeLog.info("NET","not connected"+isConnected);
        }
        // A receiver built through the public no-argument constructor has no listener, so it only
        // logs.
        if(listener != null)
            listener.onConnectivityChanged(isConnected);
    }

    public static void register(Context context, ConnectivityListener listener) {
        PyzeNetworkListner receiver = new PyzeNetworkListner();
        receiver.listener = listener;
        // Each call registers a fresh receiver, so calling register twice delivers every change
        // twice.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
