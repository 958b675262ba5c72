/*
 * Acts as the application object and as the hub for incoming call alerts. handleResponseMessage
 * parses each JSON alert, refreshes the ring timer and hands the fields to ringAlertMethod, which
 * either starts ringing through PubnubSocketService and HeadsUpNotificationService or tears a
 * ringing call down. Shared state lives partly in instance fields (isRinging, lastMessageTime and
 * the landing values) and partly in PrefsManager flags such as IS_CALL_ONRING and
 * INCOMING_PUBNUB_RESPONSE_ID. mRingTimeValidator stops ringing once alerts stop arriving, and
 * handleLogout ends the session according to call state and visibility. onCreate sets the static
 * context and instance that the rest of the class uses.
 */
package com.zalsarel.cyrador.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalsarel.cyrador.activity.DashboardActivityV1;
import com.zalsarel.cyrador.activity.LoginActivity;
import com.zalsarel.cyrador.service.HeadsUpNotificationService;
import com.zalsarel.cyrador.service.LogoutService;
import com.zalsarel.cyrador.socket.PubnubSocketService;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.BusinessUnitsResponse;
import app.model.PauseReasonResponse;
import app.monitoring.CrashReporter;
import app.monitoring.SentryConfigurator;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class AppController extends Application {
    /**
     * Set to the running application in onCreate; getInstance constructs one itself only if it is
     * asked before that.
     */
    public static AppController instance;
    /**
     * Application context captured in onCreate; every intent and service start in this class goes
     * through it.
     */
    public static Context appContext;
    /**
     * Static lists created empty in onCreate.
     */
    public static ArrayList<BusinessUnitsResponse.DisposeReasonItem> agentDisposeReasons, customerDisposeReasons;
    public ArrayList<PauseReasonResponse.PauseReason> pauseReasonList;
    /**
     * True from the moment a heads-up alert is launched until the ring timer or a NO_INTERACTION
     * or ACCEPTED status clears it.
     */
    public boolean isRinging = false;
    /**
     * Time of the latest parsed alert in epoch milliseconds; mRingTimeValidator measures silence
     * from it.
     */
    public long lastMessageTime;

    /**
     * Kept across alerts, because handleResponseMessage overwrites them only when a message
     * carries landingPageDetail.
     */
    public String landingName = "";
    public String landingEmail = "";
    public String landingPhone = "";

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Polls once a second on the main looper and treats more than 5000 ms without an alert as the
     * end of ringing. For example, with an alert at t=0, startRingTimer first runs the check at
     * 1000 ms and it reposts itself. At 5000 ms the gap equals 5000, which is not more, so it
     * reposts again. At 6000 ms it stops the ring if IS_CALL_ONRING is set, clears isRinging and
     * stops reposting.
     */
    public Runnable mRingTimeValidator = new Runnable() {
        @Override
        public void run() {
            long currTime = System.currentTimeMillis();
            if ((currTime - lastMessageTime) > 5000) {
                // When nothing is ringing, the chain simply ends without touching the ring state.
                if (isRinging) {
                    Log.d("AppController_cls", "run: mRingTimeValidator ");
                    if (PrefsManager.getInstance().preferences.getBoolean("IS_CALL_ONRING", false)) {
                        CommonUtils.getInstance().stopRinging();
                    }
                    isRinging = false;
                }
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(this, 1000);
            }
        }
    };

    public final void launchHeadsUpNotification(int id, String body, String selectedLanguage, boolean isAudioCall, String interactionUUID, String landingPageDetailName, String landingPageDetailEmail, String landingPageDetailPhone) {
        // Below API 26 nothing is launched and IS_CALL_ONRING stays unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Log.d("AppController_cls", "callingMethod: start service ");
                String SOCKET_URL = "wss://media-origin.example:5443/WebRTCAppEE/websocket";


                // HeadsUpNotificationService reads these keys. ringAlertMethod passes the product
                // name as body and the language as selectedLanguage, which is stored under
                // "selected_language".
                Intent serviceIntent = new Intent(appContext, HeadsUpNotificationService.class);
                Bundle bundle = new Bundle();
                bundle.putString("ACTION_TYPE", "ANSWER_CALL");
                bundle.putInt("call_id", id);
                bundle.putString("body", body);
                bundle.putBoolean("isAudioCall", isAudioCall);
                bundle.putString("server_url", SOCKET_URL);
                bundle.putString("selected_language", selectedLanguage);
                bundle.putString("interactionUUID", interactionUUID);
                bundle.putString("landingPageDetailName", landingPageDetailName);
                bundle.putString("landingPageDetailEmail", landingPageDetailEmail);
                bundle.putString("landingPageDetailPhone", landingPageDetailPhone);

                serviceIntent.putExtras(bundle);

                // Started as a foreground service, which on API 26 and later requires the started
                // service to call startForeground promptly.
                ContextCompat.startForegroundService(appContext, serviceIntent);
                SharedPreferences.Editor editor = PrefsManager.getInstance().preferences.edit();
                // Set only after the start call succeeds; ringAlertMethod checks it so that a
                // second alert does not ring while one is already ringing.
                editor.putBoolean("IS_CALL_ONRING", true);
                editor.apply();

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("AppController_cls", "callingMethod: ");
            }
        }
    }

    public final void startRingTimer() {
        new Handler(Looper.getMainLooper()).postDelayed(mRingTimeValidator, 1000);
    }

    public void handleLogout() {
        try {
            // During a call, logout is only recorded as CALL_LOGOUT and the session is left
            // intact.
            if (PrefsManager.getInstance().preferences.getBoolean("AGENT_ON_CALL", false)) {
                SharedPreferences.Editor editor = PrefsManager.getInstance().preferences.edit();
                editor.putBoolean("CALL_LOGOUT", true);
                editor.apply();
            } else {
                if (PrefsManager.getInstance().preferences.getBoolean("IS_CALL_ONRING", false)) {
                    CommonUtils.getInstance().stopRinging();
                }
                ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();

                // Fills in the importance of this process, which decides whether a screen can be
                // opened directly.
                ActivityManager.getMyMemoryState(myProcess);

                boolean isInForeground = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;

                if (isInForeground) {
                    Intent intent = new Intent(appContext, LoginActivity.class);
                    intent.putExtra("message_logout", "Msg_Logout");
                    // NEW_TASK is required when starting an activity from the application context,
                    // and CLEAR_TASK removes whatever screens were open.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    appContext.startActivity(intent);
                    // Preferences and the call session are cleared after the next component is
                    // started, in both branches.
                    PrefsManager.getInstance().clearPrefs();
                    CommonUtils.getInstance().clearCallSession();

                } else {
                    // Below API 23, with the app in the background, this branch starts nothing and
                    // clears nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent serviceIntent = new Intent(appContext, LogoutService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ACTION_TYPE", "MSG_LOGOUT");
                        serviceIntent.putExtras(bundle);
                        ContextCompat.startForegroundService(appContext, serviceIntent);
                        PrefsManager.getInstance().clearPrefs();
                        CommonUtils.getInstance().clearCallSession();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("AppController_cls", "logout: " + ex.getMessage());
        }
    }

    /**
     * Missing fields fall back to id 0 and an empty name, and unparseable JSON is logged with no
     * broadcast sent. The broadcast goes through LocalBroadcastManager, so only receivers in this
     * process that are registered for "participant-event" get it.
     */
    public void broadcastParticipantEvent(String message) {
        try {
            JSONObject participant = new JSONObject(message);
            int id = participant.optInt("id", 0);
            String participantName = participant.optString("participantName", "");

            Intent intent = new Intent("participant-event");
            intent.putExtra("id", id);
            intent.putExtra("participantName", participantName);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every alert, whatever its status, refreshes lastMessageTime and starts another ring-timer
     * chain before ringAlertMethod runs, so repeated alerts keep ringing alive.
     */
    public void handleResponseMessage(String message) {
        try {

            JSONObject responseAlert = new JSONObject(message);
            int id = responseAlert.optInt("id", 0);
            String selectedLanguage = responseAlert.optString("languageName", "");
            String productName = responseAlert.optString("productName", "");
            boolean isAudioCall = responseAlert.optBoolean("isAudioCall", false);
            String customerPubNubChannel = responseAlert.optString("customerPubNubChannel", "");
            String interactionUUID = responseAlert.optString("interactionUUID", "");
            String status = responseAlert.optString("status", "");

            if (responseAlert.has("landingPageDetail")) {
                JSONObject landingPageDetail = responseAlert.getJSONObject("landingPageDetail");
                landingName = landingPageDetail.optString("name", "");
                landingEmail = landingPageDetail.optString("email", "");
                landingPhone = landingPageDetail.optString("phone", "");
            }

            lastMessageTime = System.currentTimeMillis();
            startRingTimer();

            Log.d("AppController_cls", "parseResponseMessage: " + id);
            ringAlertMethod(id, selectedLanguage, productName, isAudioCall, customerPubNubChannel, interactionUUID, status, landingName, landingEmail, landingPhone);
        } catch (Exception ex) {
            Log.e("AppController_cls", "message: " + ex.getMessage());
        }
    }

    /**
     * Decides by status: QUEUED may start ringing, NO_INTERACTION and ACCEPTED end ringing for the
     * matching alert ID, and any other status only records the channel.
     */
    public final void ringAlertMethod(int newId, String languageName, String productName, boolean isAudioCall, String customerPubNubChannel, String interactionUUID, String status, String landingPageDetailName, String landingPageDetailEmail, String landingPageDetailPhone) {
        SharedPreferences.Editor editor = PrefsManager.getInstance().preferences.edit();
        // Written before the status check so the "SSFC" action below reads this message's channel
        // from the same key.
        editor.putString("INCOMING_PUBNUB_RESPONSE_PUBNUBCHANNEL", customerPubNubChannel);
        editor.apply();

        if (status.equalsIgnoreCase("QUEUED")) {
            // This is queued state for the agent , an incoming call is about to ring
            Log.d("AppController_cls", "ringAlertMethod: " + Math.abs(PrefsManager.getInstance().preferences.getInt("INCOMING_PUBNUB_RESPONSE_ID", 0)) + " new id " + newId);
            // Starts ringing only for an ID higher than the stored one, and only when nothing is
            // already ringing. For example, a stored 41 and a new 42 rings, but a repeated 42 is
            // ignored because 42 < 42 is false. With no stored ID, the default 0 lets any positive
            // ID through.
            if (Math.abs(PrefsManager.getInstance().preferences.getInt("INCOMING_PUBNUB_RESPONSE_ID", 0)) < newId && !(PrefsManager.getInstance().preferences.getBoolean("IS_CALL_ONRING", false))) {
                // subscribe to the signalling channel of this call
                try {
                    Intent socketIntent = new Intent(appContext, PubnubSocketService.class);
                    socketIntent.setAction("SSFC");
                    appContext.startService(socketIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                SharedPreferences.Editor idEditor = PrefsManager.getInstance().preferences.edit();
                // Storing the ID before launching lets the later NO_INTERACTION or ACCEPTED alert
                // for the same call match at the eventID check.
                idEditor.putInt("INCOMING_PUBNUB_RESPONSE_ID", newId);
                idEditor.apply();
                Log.d("AppController_cls", "ringAlertMethod: " + newId);
                launchHeadsUpNotification(newId, productName, languageName, isAudioCall, interactionUUID, landingPageDetailName, landingPageDetailEmail, landingPageDetailPhone);
                isRinging = true;
            }
        } else if (status.equalsIgnoreCase("NO_INTERACTION") || status.equalsIgnoreCase("ACCEPTED")) {
            // This is no interactions state ,  the incoming call should stop ringing and the heads up notification should go
            int eventID = Math.abs(PrefsManager.getInstance().preferences.getInt("INCOMING_PUBNUB_RESPONSE_ID", 0));
            // Only the alert for the call that last rang is acted on; end statuses for other IDs
            // are ignored.
            if ((eventID == newId)) {
                if (isRinging) {
                    isRinging = false;
                    // When IS_INCOMING_CALL is set, the agent sees the customer-left message and
                    // is sent back to the dashboard with a cleared task. Otherwise the system
                    // dialogs are closed and the heads-up service is stopped.
                    if (PrefsManager.getInstance().preferences.getBoolean("IS_INCOMING_CALL", false)) {
                        CommonUtils.getInstance().customerLeft = true;
                        CommonUtils.getInstance().callHandled = true;
                        CommonUtils.getInstance().showCustomerLeftMessage(appContext, "Customer has left call");

                        Intent dashboardIntent = new Intent(appContext, DashboardActivityV1.class);
                        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        appContext.startActivity(dashboardIntent);

                    } else {
                        try {
                            Intent closeDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            appContext.sendBroadcast(closeDialogsIntent);

                            Intent serviceIntent = new Intent(appContext, HeadsUpNotificationService.class);
                            appContext.stopService(serviceIntent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("AppController_cls", "ringAlertMethod: AppController");
                        }
                    }
                    Log.d("AppController_cls", "getApiResponse8: AGENT_ON_CALL False");
                    CommonUtils.getInstance().OnCallEnded();
                }
                // Cleared whenever the ID matches, even if isRinging was already false, so the
                // next QUEUED alert can ring.
                SharedPreferences.Editor ringFlagEditor = PrefsManager.getInstance().preferences.edit();
                ringFlagEditor.putBoolean("IS_CALL_ONRING", false);
                ringFlagEditor.apply();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Captured first because the Sentry setup and every later method in this class use
        // appContext.
        appContext = getApplicationContext();
        try {
            SentryAndroid.init(appContext, SentryConfigurator.instance);
            Sentry.setTag("UER_NAME", PrefsManager.getInstance().preferences.getString("UER_NAME", ""));
            Sentry.setTag("USER_UNIQUE_ID", PrefsManager.getInstance().preferences.getString("USER_UNIQUE_ID", ""));
            Sentry.setTag("BUSINES_UNIT_UID", PrefsManager.getInstance().preferences.getString("BUSINES_UNIT_UID", ""));
            // Replaces the default uncaught exception handler; a failure anywhere in this
            // monitoring setup is logged and startup continues.
            Thread.setDefaultUncaughtExceptionHandler(CrashReporter.instance);
        } catch (Throwable t) {
            Log.e("Sentry", "Failed to init sentry", t);
        }
        instance = this;
        agentDisposeReasons = new ArrayList<>();
        customerDisposeReasons = new ArrayList<>();
        pauseReasonList = new ArrayList<>();
        SharedPreferences.Editor editor = PrefsManager.getInstance().preferences.edit();
        // Reset on each process start, so CALL_TYPE always begins as PRECALL.
        editor.putString("CALL_TYPE", "PRECALL");
        editor.apply();
    }

}
