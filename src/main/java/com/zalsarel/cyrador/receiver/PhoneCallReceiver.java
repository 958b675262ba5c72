/*
 * Maps the telephony state extra to a number: 1 for ringing, 2 for off-hook, and 0 for idle or any
 * other value. It sends that number as two broadcasts through the global Context, not a local
 * manager: PreCallBroadcast under key message_PreCall, then phoneCallBroadcastOnCall under key
 * message.
 */
package com.zalsarel.cyrador.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            // A missing extras bundle or state extra throws here. The catch below only prints the
            // exception, so neither broadcast goes out.
            String callState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            int callStatus  = 0;
            //To check the phone state
            if(callState.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                //Phone status is Ringing
                callStatus  = 1;
                Log.e("PhoneCallReceiver", "CALL_STATE_RINGING");
            }
            else if(callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                callStatus  = 2;
                Log.e("PhoneCallReceiver", "CALL_STATE_OFFHOOK");
            }
            else {
            //Phone is idle
                callStatus  = 0;
                Log.e("PhoneCallReceiver", "CALL_STATE_IDLE");
            }
            // Listeners must read the int under key message here, but under message_PreCall on the
            // other broadcast.
            Intent onCallIntent=new Intent("phoneCallBroadcastOnCall");
            Bundle extras = new Bundle();
            extras.putInt(
                    "message", callStatus);
            onCallIntent.putExtras(extras);
            Intent preCallIntent=new Intent("PreCallBroadcast").putExtra("message_PreCall",callStatus);
            context.sendBroadcast(preCallIntent);
            context.sendBroadcast(onCallIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
