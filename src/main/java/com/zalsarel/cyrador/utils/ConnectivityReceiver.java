package com.zalsarel.cyrador.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import f.e.a.b;
import f.e.a.c;
import f.e.a.d_2;
import f.e.a.e_2;
import f.e.a.f_2;
import f.e.a.g_2;

/**
 * A new network checker is built on every broadcast. The listener is static, so only one is
 * notified at a time.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public static ConnectivityListener listener;
    public d_2 networkStateChecker;

    public interface ConnectivityListener {
        void onInternetStatusChanged(boolean isConnected);
        void onNetworkTypeChanged(String networkType);
    }

    public boolean isNetworkAvailable(Activity activity) {
        // The type string chooses the check: "WIFI", a cellular type from "2G" to "5G", or the
        // fallback for anything else.
        if (e.x.a.C(activity).equals("WIFI")) {
            return networkStateChecker.b(1);
        } else if (e.x.a.C(activity).equals("2G")
                || e.x.a.C(activity).equals("3G")
                || e.x.a.C(activity).equals("4G") ||
                e.x.a.C(activity).equals("5G")) {

            return networkStateChecker.b(0);
        } else {
            return networkStateChecker.a();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        b consoles = b.b;
        g_2.a optionBuilder = new g_2.a();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        f.e.a.a dataSource = new f.e.a.a();
        f_2 detector = new f_2(new c.a(), optionBuilder);
        c fetcher = new c(consoles, detector);
        e_2 networkInfo = new e_2(consoles, new c.a(), optionBuilder);
        networkStateChecker = new d_2(connectivityManager, dataSource, fetcher, networkInfo);

        // The receiving context must be an Activity. Any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;

        boolean isConnected = isNetworkAvailable(activity);

        if (listener != null) {

            Log.d("TAG", "onReceive: internet " + isConnected);

            listener.onInternetStatusChanged(isConnected);
            // The network is checked a second time here. When it is reported as down, listeners
            // receive an empty type string.
            if (isNetworkAvailable(activity)) {
                listener.onNetworkTypeChanged(e.x.a.C(activity));
            } else {
                listener.onNetworkTypeChanged("");
            }
        }

    }
}
