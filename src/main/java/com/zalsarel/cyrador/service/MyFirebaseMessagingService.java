/*
 * Logs each incoming push message: its sender, every data key and value when a data payload is
 * present, and the notification body when there is one. On a new token it logs only that a refresh
 * happened, not the token value, and then calls handleTokenRefresh. No message content is acted on
 * beyond logging.
 */
package com.zalsarel.cyrador.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());

        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            if(message.getData()!=null) {
                for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                    Log.d(TAG, "key, " + entry.getKey() + " value " + entry.getValue());
                }
            }

        }

        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }

    }



    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        handleTokenRefresh();
    }

    public final void handleTokenRefresh() {
    }

}
