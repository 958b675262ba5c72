/*
 * Keeps a minimum-priority ongoing notification up so the service runs in the foreground under id
 * 123. onCreate creates the channel and goes foreground at once. Later starts with
 * ACTION_START_FOREGROUND_SERVICE re-post the same notification, and
 * ACTION_STOP_FOREGROUND_SERVICE removes it and stops the service. Tapping the notification brings
 * CameraScreenActivity forward.
 */
package com.zalsarel.cyrador.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.CameraScreenActivity;
import com.zalsarel.cyrador.utils.AppController;

public class LiveCallService extends Service {

    public LiveCallService() {
    }
    /**
     * Method prepares a notification & return it.
     *
     * @return notification.
     */
    public final Notification buildNotification() {
        // This id must match the channel created in onCreate, or on Android 8 and later the
        // notification has no channel to be shown in.
        String NOTIFICATION_CHANNEL_ID = "Kent_Video_Call";
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID );

        builder.setContentTitle("LiveCall");
        builder.setContentText("Call is running..");
        builder.setSmallIcon(R.drawable.on_call);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setAutoCancel(false);

        // Android 8.0 required to set a channel ID
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        Intent intent = new Intent(AppController.appContext, CameraScreenActivity.class);
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing top instance through
        // onNewIntent instead of creating a new activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(AppController.appContext, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        String NOTIFICATION_CHANNEL_ID = "Kent_Video_Call";
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Kent Video Call",
                    NotificationManager.IMPORTANCE_MIN
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Going foreground here covers the first start whatever its action; the switch below may
        // repeat it with the same id.
        startForeground(123, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // Action strings other than the two cases fall through with no effect.
            switch (intent.getAction()) {
                case "ACTION_START_FOREGROUND_SERVICE":
                    startForeground(123,
                            buildNotification());
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }

        return Service.START_STICKY;
    }
}
