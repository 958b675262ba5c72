/*
 * Turns connectivity broadcasts into callbacks on one static ConnectivityListener. onReceive
 * creates a MerlinsBeard checker from the receiving context and judges connectivity by the current
 * network type. It then reports both the connected state and the type name, or an empty type when
 * offline.
 */
package com.zalsarel.cyrador.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.novoda.merlin.MerlinsBeard;
import common.util.NetworkUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * One static listener shared by every receiver instance; when it is null, broadcasts are
     * checked but nothing is reported.
     */
    public static ConnectivityListener listener;
    public MerlinsBeard networkStateChecker;

    public interface ConnectivityListener {
        void onInternetStatusChanged(boolean isConnected);
        void onNetworkTypeChanged(String networkType);
    }

    /**
     * Needs networkStateChecker, which onReceive creates first. The Wi-Fi type name and the 2G to
     * 5G names map to the matching transport check, and any other name falls back to a general
     * connection check.
     */
    public boolean isNetworkAvailable(Activity activity) {
        if (NetworkUtils.getNetworkTypeName(activity).equals("WIFI")) {
            return networkStateChecker.isConnectedToWifi();
        } else if (NetworkUtils.getNetworkTypeName(activity).equals("2G")
                || NetworkUtils.getNetworkTypeName(activity).equals("3G")
                || NetworkUtils.getNetworkTypeName(activity).equals("4G") ||
                NetworkUtils.getNetworkTypeName(activity).equals("5G")) {

            return networkStateChecker.isConnectedToMobileNetwork();
        } else {
            return networkStateChecker.isConnected();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        networkStateChecker = new MerlinsBeard.Builder().build(context);

        // The receiver must be registered with an Activity context, since this cast throws for any
        // other kind.
        Activity activity = (Activity) context;

        boolean isConnected = isNetworkAvailable(activity);

        if (listener != null) {

            Log.d("TAG", "onReceive: internet " + isConnected);

            listener.onInternetStatusChanged(isConnected);
            if (isNetworkAvailable(activity)) {
                listener.onNetworkTypeChanged(NetworkUtils.getNetworkTypeName(activity));
            } else {
                listener.onNetworkTypeChanged("");
            }
        }

    }
}
