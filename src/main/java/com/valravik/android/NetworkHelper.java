package com.valravik.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the device's current connection for the payloads.
 */
public class NetworkHelper {

    /**
     * "w" for Wi-Fi, "m" for mobile data, "o" for any other connection, "n" for none and "NA" when
     * the app may not read the network state.
     */
    public static String getConnectionType(Context context) {
        if (!canReadNetworkState(context)) {
            return "NA";
        }
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "n";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "w";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "m";
        }
        return "o";
    }

    /**
     * "wifi", "wwan" (mobile data), "other" or "none"; "NA" when the app may not read the network
     * state.
     */
    public static String getReachability(Context context) {
        switch (getConnectionType(context)) {
            case "w":
                return "wifi";
            case "m":
                return "wwan";
            case "o":
                return "other";
            case "n":
                return "none";
            default:
                return "NA";
        }
    }

    private static boolean canReadNetworkState(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
