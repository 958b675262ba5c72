/*
 * Runs a foreground service whose job is to keep a low-importance notification showing while
 * screen sharing is under way. onCreate creates the notification channel on API 26 and later and
 * immediately promotes the service to the foreground. A start action repeats that promotion, and a
 * stop action removes the notification and ends the service. Both paths share the same
 * notification from buildForegroundNotification.
 */
package com.zalsarel.cyrador.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zalsarel.cyrador.R;

import androidx.core.app.NotificationCompat;

public class ScreenShareService extends Service {

    private static final String CHANNEL_NAME = "Northwind ScreenShare Call";
    private static final String CHANNEL_ID = "Kent_ScreenShare" + "_" + "Call";
    /**
     * Passed to every startForeground call here; the socket service uses 121, so the two
     * notifications keep separate IDs.
     */
    private static final int NOTIFICATION_ID = 122;

    public ScreenShareService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26, so on older releases the builder's priority decides how
        // the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForeground(NOTIFICATION_ID, buildForegroundNotification());
    }

    public final Notification buildForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle("Screen Share");
        builder.setContentText("Sharing is going on..");
        builder.setSmallIcon(R.drawable.screen_share);
        builder.setWhen(System.currentTimeMillis());
        // minimum priority
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        // Not auto-cancelled, so tapping the notification does not dismiss it.
        builder.setAutoCancel(false);

        setNotificationChannel(builder);
        return builder.build();
    }

    private void setNotificationChannel(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is why a
        // missing intent is ignored here.
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_START_FOREGROUND_SERVICE":
                    startForeground(NOTIFICATION_ID, buildForegroundNotification());
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
