/*
 * Rings and posts the incoming-call notification. Each start replaces any playing ringtone with a
 * new one, then reads the call extras and stores the three landing-page details in shared
 * preferences. Only ACTION_TYPE ANSWER_CALL goes on to build a custom heads-up notification and
 * run in the foreground under id 120. Any other action, or a sticky restart with no intent, calls
 * stopSelf, and onDestroy ends the ringtone. Both pending intents on the notification go to
 * HeadsUpNotificationActionReceiver, which opens a call screen and stops this service.
 */
package com.zalsarel.cyrador.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.receiver.HeadsUpNotificationActionReceiver;
import com.zalsarel.cyrador.utils.AppController;

import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.prefs.RingtonePlayer;

import java.util.Objects;

public class HeadsUpNotificationService extends Service
{
    /**
     * Holds the ringtone started by the latest onStartCommand, so a later start or onDestroy can
     * stop it.
     */
    public RingtonePlayer ringtonePlayer;
    public HeadsUpNotificationService()
    {
    }

    /**
     * The builder below must use this same id, or the notification is posted to a channel that was
     * never created.
     */
    public final String channelId = CommonUtils.CALL_CHANNEL_ID;
    public final String channelName = CommonUtils.CALL_CHANNEL_NAME;
    /**
     * Creating a channel whose id already exists does not change its importance, sound or
     * vibration. Edits to these settings only take effect once the channel is new, for example
     * after a fresh install.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                Log.d("CommonUtils_Cyrador", "onStartCommand:4 ");
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Call Notifications");
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // The channel itself is silent because the sound comes from RingtonePlayer, and
                // the builder also sets no sound.
                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // Values alternate between wait and vibrate durations in milliseconds, starting
                // with a 100 ms wait.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400,500,400,300,200,400});
                NotificationManager notificationManager = Objects.requireNonNull(getApplicationContext().getSystemService(NotificationManager.class));
                notificationManager.createNotificationChannel(notificationChannel);
                Log.d("CommonUtils_Cyrador", "onStartCommand:5 ");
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
        // Stopping the service, either through stopSelf or through the receiver's stopService, is
        // what ends the ringing.
        if (ringtonePlayer != null)
            ringtonePlayer.stopRingtone();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * The service is starting, due to a call to startService()
     *
     * @param intent  The Intent supplied to startService(Intent), as given.
     *                This may be null if the service is being restarted after its process has gone away.
     * @param flags   Additional data about this start request.
     *                The value is 0 or a combination of START_FLAG_REDELIVERY and START_FLAG_RETRY.
     * @param startId A unique integer representing this specific request to start.
     *                Use with stopSelfResult(int).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        Log.d("CommonUtils_Cyrador", "onStartCommand: ");

        // Ringing starts before the action is checked, so it begins even on starts that end in
        // stopSelf; onDestroy stops it. A ringtone from an earlier start is stopped first.
        if (ringtonePlayer != null)
            ringtonePlayer.stopRingtone();
        ringtonePlayer = new RingtonePlayer(this);
        ringtonePlayer.startRingtone();


        PendingIntent answerClickPendingIntent;
        PendingIntent mainActivityPendingIntent;

        Notification notification = null;

        // These defaults only remain when the intent has no extras. getString returns null for
        // missing keys, so any of these strings can be null after the block below.
        String actionType = "", body = "", title = "", roomId = "", serverUrl = "", selectedLanguage = "", interactionUuid = "";
        int callId = 0;
        boolean isAudioCall = false;

        String landingPageDetailName = "";
        String landingPageDetailPhone = "";
        String landingPageDetailEmail = "";

        Bundle extras=null;
        if (intent != null && intent.getExtras() != null) {

            Log.d("CommonUtils_Cyrador", "onStartCommand:1 ");
            extras = intent.getExtras();

            actionType = extras.getString("ACTION_TYPE");
            // getBoolean and getInt give false and 0 when the key is absent.
            isAudioCall = extras.getBoolean("isAudioCall");
            body = extras.getString("body");
            title = extras.getString("title");
            roomId = extras.getString("room_id");
            callId = extras.getInt("call_id");
            serverUrl = extras.getString("server_url");

            interactionUuid = extras.getString("interactionUUID");

            selectedLanguage = extras.getString("selected_language");
            selectedLanguage = extras.getString("selected_language");

            landingPageDetailPhone = extras.getString("landingPageDetailPhone");
            landingPageDetailEmail = extras.getString("landingPageDetailEmail");
            landingPageDetailName = extras.getString("landingPageDetailName");

            // Each of the three edits applies asynchronously. The values are written even when the
            // action is not ANSWER_CALL, and a null value removes that preference key.
            SharedPreferences.Editor editor = PrefsManager.getInstance().preferences.edit();
            editor.putString("landingPageDetailName", landingPageDetailName);
            editor.apply();
            editor = PrefsManager.getInstance().preferences.edit();
            editor.putString("landingPageDetailPhone", landingPageDetailPhone);
            editor.apply();
            editor = PrefsManager.getInstance().preferences.edit();
            editor.putString("landingPageDetailEmail", landingPageDetailEmail);
            editor.apply();

        }
        // Putting the constant first keeps a null ACTION_TYPE from throwing; null and every other
        // value go to stopSelf.
        if( "ANSWER_CALL".equals(actionType) )
        {
            try {
                Intent answerClickIntent = new Intent(AppController.appContext, HeadsUpNotificationActionReceiver.class);
                answerClickIntent.putExtra("body", body);
                answerClickIntent.putExtra("title", title);
                answerClickIntent.putExtra("call_id", callId);
                answerClickIntent.putExtra("room_id", roomId);
                answerClickIntent.putExtra("server_url", serverUrl);
                answerClickIntent.putExtra("selected_language", selectedLanguage);
                answerClickIntent.putExtra("isAudioCall", isAudioCall);
                // The accept button's copy always carries ACCEPT_CALL, so the receiver opens the
                // camera screen for it.
                answerClickIntent.putExtra("ACTION_TYPE", "ACCEPT_CALL");
                answerClickIntent.putExtra("interactionUUID", interactionUuid);
                answerClickIntent.putExtra("landingPageDetailName",landingPageDetailName);
                answerClickIntent.putExtra("landingPageDetailPhone",landingPageDetailPhone);
                answerClickIntent.putExtra("landingPageDetailEmail",landingPageDetailEmail);


                Intent mainAppIntent = new Intent(AppController.appContext, HeadsUpNotificationActionReceiver.class);
                // The full-screen copy keeps the original ANSWER_CALL, so the receiver opens
                // IncomingCallUi for it.
                mainAppIntent.putExtra("ACTION_TYPE", actionType);
                mainAppIntent.putExtra("NOTIFICATION_ID", 120);
                mainAppIntent.putExtra("body", body);
                mainAppIntent.putExtra("title", title);
                mainAppIntent.putExtra("call_id", callId);
                mainAppIntent.putExtra("room_id", roomId);
                mainAppIntent.putExtra("server_url", serverUrl);
                mainAppIntent.putExtra("selected_language", selectedLanguage);
                mainAppIntent.putExtra("isAudioCall", isAudioCall);
                mainAppIntent.putExtra("interactionUUID", interactionUuid);
                mainAppIntent.putExtra("landingPageDetailName",landingPageDetailName);
                mainAppIntent.putExtra("landingPageDetailPhone",landingPageDetailPhone);
                mainAppIntent.putExtra("landingPageDetailEmail",landingPageDetailEmail);
                mainAppIntent.setAction(actionType);

                // Request codes 1201 and 1202 keep the two pending intents apart.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the newest call's
                // data is what a later tap delivers.
                answerClickPendingIntent = PendingIntent.getBroadcast(AppController.appContext, 1201, answerClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mainActivityPendingIntent = PendingIntent.getBroadcast(AppController.appContext, 1202, mainAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                createNotificationChannel();
                NotificationCompat.Builder builder = null;
                // extras is non-null on this path, because actionType can only equal ANSWER_CALL
                // after being read from extras.
                if (extras != null) {
                    RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.call_notification);

                    // One RemoteViews layout serves the collapsed, expanded and heads-up views. On
                    // a locked or dark screen the system may launch the full-screen intent at once
                    // instead of showing a heads-up.
                    builder = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.on_call)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(NotificationCompat.CATEGORY_CALL)
                            .setAutoCancel(true)
                            .setSound(null)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setCustomContentView(notificationLayout)
                            .setCustomBigContentView(notificationLayout)
                            .setCustomHeadsUpContentView(notificationLayout)
                            .setFullScreenIntent(mainActivityPendingIntent,true);

                    //accept button click
                    notificationLayout.setOnClickPendingIntent(R.id.call_accept_btn, answerClickPendingIntent);
                    // The builder holds this same RemoteViews object, so text set after it was
                    // passed in still shows once build runs below.
                    notificationLayout.setTextViewText(R.id.calling_agent, "Calling...");
                    // An absent UER_ALIAS preference gives the text " to (Agent)".
                    notificationLayout.setTextViewText(R.id.agent_call, " to " + PrefsManager.getInstance().preferences.getString("UER_ALIAS", "") + "(Agent)");

                }
                if (builder != null) {
                    notification = builder.build();
                    // Assigning flags replaces the builder's auto-cancel flag, so the notification
                    // cannot be swiped away and stays until the service stops.
                    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                }

                // Id 120 matches the NOTIFICATION_ID extra on the full-screen intent. Any
                // exception in this block, including one from startForeground, is only printed.
                startForeground(120, notification);

            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                // Stopping triggers onDestroy, which stops the ringtone that this same start just
                // began.
                stopSelf();
            }
            catch (Exception e){
                Log.d("CommonUtils_Cyrador", "onStartCommand: "+e.getMessage());
            }
        }

        // With START_STICKY, a killed service is restarted with a null intent. That restart rings
        // again and then takes the stopSelf branch.
        return START_STICKY;
    }



}
