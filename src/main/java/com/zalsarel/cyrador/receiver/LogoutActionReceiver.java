/*
 * Handles the full-screen intent of the logout notification posted by LogoutService.
 * SOCKET_DISCONNECT, MSG_LOGOUT and MSG_NOTPICKRING, matched case-insensitively, each call
 * CommonUtils logout with a matching reason. Whatever the action, every intent with extras ends by
 * closing system dialogs and stopping LogoutService, which takes down its foreground notification.
 */
package com.zalsarel.cyrador.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsarel.cyrador.service.LogoutService;

import app.prefs.CommonUtils;

public class LogoutActionReceiver extends BroadcastReceiver {


    public LogoutActionReceiver(){
        super();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {

            String actionType = intent.getStringExtra("ACTION_TYPE");
            // LogoutService sends an empty ACTION_TYPE when it was started without extras, so that
            // tap reaches only the final close-and-stop step.
            if( actionType != null && !actionType.equalsIgnoreCase( "" ) )
            {
                if (actionType.equalsIgnoreCase("SOCKET_DISCONNECT")) {
                    CommonUtils.getInstance().logout("message_logout", "Socket_disconnect");
                } else if(actionType.equalsIgnoreCase("MSG_LOGOUT")) {
                    CommonUtils.getInstance().logout("message_logout", "Msg_Logout");
                }else if(actionType.equalsIgnoreCase("MSG_NOTPICKRING")) {
                    CommonUtils.getInstance().logout("message_logout", "MSG_NOTPICKRING");
                }else {
                    // Unknown actions stop the service here as well as below; a second stopService
                    // on a stopped service has no further effect.
                    Intent intents = new Intent(context, LogoutService.class);
                    context.stopService(intents);
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    context.sendBroadcast(it);
                }
            }
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
            Intent intents = new Intent(context, LogoutService.class);
            context.stopService(intents);

        }
    }


}
