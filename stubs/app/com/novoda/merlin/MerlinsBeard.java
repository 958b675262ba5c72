package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Stand-in for {@code com.novoda.merlin.MerlinsBeard} of Novoda's Merlin library, which no
 * registry serves. Only the members ConnectivityReceiver calls: it answers, as Merlin does, from
 * the ConnectivityManager (any connection, or a connected Wi-Fi / mobile network).
 */
public class MerlinsBeard {

    private final ConnectivityManager connectivityManager;

    MerlinsBeard(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /** True when the active network is connected. */
    public boolean isConnected() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /** True when a Wi-Fi network is connected. */
    public boolean isConnectedToWifi() {
        return isConnectedTo(ConnectivityManager.TYPE_WIFI);
    }

    /** True when a mobile network is connected. */
    public boolean isConnectedToMobileNetwork() {
        return isConnectedTo(ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isConnectedTo(int networkType) {
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == networkType && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {

        public MerlinsBeard build(Context context) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return new MerlinsBeard(connectivityManager);
        }
    }
}
