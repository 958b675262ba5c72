/*
 * Posts a high-priority logout notification as a foreground service under id 124. ACTION_TYPE
 * picks the text and is passed on to LogoutActionReceiver through the notification's full-screen
 * intent, where it decides which logout reason is used. Only an intent whose extras lack
 * ACTION_TYPE calls stopSelf; otherwise the receiver stops this service after it handles the tap.
 */
package com.zalsarel.cyrador.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.receiver.LogoutActionReceiver;
import com.zalsarel.cyrador.utils.AppController;

import java.util.Objects;

public class LogoutService extends Service
{

    public LogoutService(){
    }


    /**
     * The channel is created on every start. Repeating the call with the same id leaves the
     * existing channel's settings in place.
     */
    public void createLogoutChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                NotificationChannel notificationChannel = new NotificationChannel("Kent_Logout_Channel", "Kent Logout Channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Logout Notification");
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400,500,400,300,200,400});
                NotificationManager notificationManager = Objects.requireNonNull(getApplicationContext().getSystemService(NotificationManager.class));
                notificationManager.createNotificationChannel(notificationChannel);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Called when the service is no longer used and is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * Because this is an instance field, once a MSG_NOTPICKRING start changes the text, later
     * starts of the same service instance keep it.
     */
    public String message="Session Expired. Application needs login again!!";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        PendingIntent logoutClickPendingIntent;

        // Stays empty when there are no extras, and that path still posts the notification. It
        // becomes null only when extras exist without ACTION_TYPE.
        String actionType = "";
        if (intent != null && intent.getExtras() != null) {

            actionType = intent.getExtras().getString("ACTION_TYPE");

        }
        if (actionType != null) {
            try {
                if(actionType.equals("MSG_NOTPICKRING") )
                {
                    message = "You kill app without pick call. Session Expired, Login Again!!";
                }
                Intent logoutClickIntent = new Intent(AppController.appContext, LogoutActionReceiver.class);
                logoutClickIntent.putExtra("ACTION_TYPE", actionType);
                logoutClickIntent.putExtra("NOTIFICATION_ID", 124);
                logoutClickIntent.setAction(actionType);
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 1203
                // and makes a new one carrying the current action. With an empty action, the
                // receiver still sees extras and only stops this service.
                logoutClickPendingIntent = PendingIntent.getBroadcast(AppController.appContext, 1203, logoutClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                createLogoutChannel();
                // Without extras (or on a sticky restart with no intent) the default message is shown.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Kent_Logout_Channel")
                        .setContentTitle("Logout Notification-CyraDor")
                        .setContentText(message)
                        .setSmallIcon(R.drawable.logo_cyrador)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setFullScreenIntent(logoutClickPendingIntent,true);
                Notification notification = builder.build();
                // Assigning flags replaces the builder's auto-cancel flag, so the notification
                // stays until the service stops.
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

                // Id 124 matches the NOTIFICATION_ID extra sent to the receiver.
                startForeground(124, notification);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        } else {
            try {
                stopSelf();
            } catch (Exception ex) {
                ex.getMessage();
            }
        }




        return START_STICKY;
    }
}
