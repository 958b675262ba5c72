/*
 * Receives broadcasts from the pending intents that HeadsUpNotificationService puts on its call
 * notification. It copies the call extras into instance fields and sends the same keys on to an
 * activity: ACCEPT_CALL opens CameraScreenActivity and ANSWER_CALL opens IncomingCallUi. Stopping
 * HeadsUpNotificationService ends its ringtone through that service's onDestroy. An intent with no
 * extras is ignored entirely.
 */
package com.zalsarel.cyrador.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalsarel.cyrador.activity.CameraScreenActivity;
import com.zalsarel.cyrador.activity.IncomingCallUi;
import com.zalsarel.cyrador.service.HeadsUpNotificationService;
import com.zalsarel.cyrador.utils.AppController;

/**
 * Handles taps on the incoming-call notification. It forwards the call extras to a screen chosen
 * by ACTION_TYPE. Whenever the intent has extras, it then stops the ringing service and closes
 * system dialogs.
 */
public class HeadsUpNotificationActionReceiver extends BroadcastReceiver {


    /**
     * Every field is overwritten from the intent on each receive. getStringExtra gives null for a
     * missing key, so these empty defaults do not survive a broadcast that lacks that key.
     */
    public String body = "", title = "", roomId = "", serverUrl = "", selectedLanguage = "", interactionUuid = "";
    public int callId = 0;
    public boolean isAudioCall = false;

    public Context context;

    public HeadsUpNotificationActionReceiver(){
        super();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The activities below are started with this receiving context, while their component is
        // resolved against AppController.appContext.
        this.context = context;
        if (intent != null && intent.getExtras() != null) {
            Log.d("CommonUtils_Cyrador", "onReceive ");
            String action = intent.getStringExtra("ACTION_TYPE");
            body = intent.getStringExtra("body");
            title = intent.getStringExtra("title");
            roomId = intent.getStringExtra("room_id");
            // A missing call_id yields 0, and a missing isAudioCall yields false.
            callId = intent.getIntExtra("call_id", 0);
            serverUrl = intent.getStringExtra("server_url");
            isAudioCall = intent.getBooleanExtra("isAudioCall", false);
            selectedLanguage = intent.getStringExtra("selected_language");

            // The landing-page extras that the service also attaches are not read here; the
            // service has already written them to preferences.
            interactionUuid = intent.getStringExtra("interactionUUID");



            // A null or empty action skips straight to the stop-and-close step at the end.
            if( action != null && !action.equalsIgnoreCase( "" ) )
            {

                // The service puts ACCEPT_CALL on the accept button's intent, so a press on that
                // button lands here.
                if(action.equals("ACCEPT_CALL")) {
                    if (action.equalsIgnoreCase("ACCEPT_CALL")) {

                        Intent callScreenIntent = new Intent(AppController.appContext, CameraScreenActivity.class);
                        callScreenIntent.putExtra("body", body);
                        callScreenIntent.putExtra("title", title);
                        callScreenIntent.putExtra("room_id", roomId);
                        callScreenIntent.putExtra("call_id", callId);
                        callScreenIntent.putExtra("server_url", serverUrl);
                        callScreenIntent.putExtra("isAudioCall", isAudioCall);
                        callScreenIntent.putExtra("selected_language", selectedLanguage);
                        callScreenIntent.putExtra("interactionUUID", interactionUuid);
                        // NEW_TASK is required to start an activity from a receiver's non-activity
                        // context. CLEAR_TOP reuses an existing instance of the screen and drops
                        // the activities above it.
                        callScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.context.startActivity(callScreenIntent);

                    } else {
                        try {
                            Log.e("CommonUtils_Cyrador", "performClickAction: HeadsUpNotification 1");
                            Intent serviceIntent = new Intent(context, HeadsUpNotificationService.class);
                            context.stopService(serviceIntent);
                            Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            context.sendBroadcast(closeDialogsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("CommonUtils_Cyrador", "performClickAction: HeadsUpNotification 2");
                        }
                    }
                }else {
                    // ANSWER_CALL arrives from the notification's full-screen intent, which
                    // carries the service's original action unchanged.
                    if (action.equalsIgnoreCase("ANSWER_CALL")) {

                        Intent incomingScreenIntent = new Intent(AppController.appContext, IncomingCallUi.class);
                        incomingScreenIntent.putExtra("body", body);
                        incomingScreenIntent.putExtra("title", title);
                        incomingScreenIntent.putExtra("room_id", roomId);
                        incomingScreenIntent.putExtra("call_id", callId);
                        incomingScreenIntent.putExtra("server_url", serverUrl);
                        incomingScreenIntent.putExtra("isAudioCall", isAudioCall);
                        incomingScreenIntent.putExtra("selected_language", selectedLanguage);
                        incomingScreenIntent.putExtra("interactionUUID", interactionUuid);
                        incomingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        incomingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.context.startActivity(incomingScreenIntent);

                    } else {
                        // Any other non-empty action only stops the ringing service and collapses
                        // system dialogs here, and the same pair runs again below.
                        try {
                            Log.e("CommonUtils_Cyrador", "performClickAction: HeadsUpNotification 1");
                            Intent serviceIntent = new Intent(context, HeadsUpNotificationService.class);
                            context.stopService(serviceIntent);
                            Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            context.sendBroadcast(closeDialogsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("CommonUtils_Cyrador", "performClickAction: HeadsUpNotification 2");
                        }
                    }
                }

            }

            // Runs for every intent with extras, including after a call screen was started, so the
            // service's onDestroy always gets to stop the ringtone.
            try {
                Log.d("CommonUtils_Cyrador", "onReceive_1 ");
                Intent serviceIntent = new Intent(context, HeadsUpNotificationService.class);
                context.stopService(serviceIntent);
                Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade and other system
                // dialogs.
                context.sendBroadcast(closeDialogsIntent);
            } catch (Exception ex) {
                // A failure here is only logged; any activity start above has already happened.
                ex.printStackTrace();
                Log.e("CommonUtils_Cyrador", "onReceive: headsup rcvr");
            }

        }
    }

}
