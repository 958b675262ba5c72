/*
 * Keeps a foreground service alive that owns one shared PubNub client and subscribes it to, or
 * unsubscribes it from, per-user and per-call channels on request. Other components start it with
 * short action strings. onStartCommand reads the needed identifier from PrefsManager, builds the
 * channel name and calls subscribeToChannel or unsubscribeFromChannel. Each of these calls, and
 * each presence query, first goes through ensurePubNubConnected, so the client is created on first
 * use and reused afterwards. The "SLE" action also starts a 30-second StatusPollTask that reports
 * presence through WhereNowCallback, and "USLE" tears everything down and stops the service.
 */
package com.zalsarel.cyrador.socket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.zalsarel.cyrador.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNReconnectionPolicy;

import androidx.core.app.NotificationCompat;

import app.pubnub.WhereNowCallback;
import app.pubnub.PubnubSubscribeCallback;
import app.prefs.PrefsManager;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PubnubSocketService extends Service {

    /**
     * Shown as the notification body text when the foreground notification is built in onCreate.
     */
    public CharSequence contentText = "Virtual Face Interaction";
    public NotificationManager notificationManager;
    /**
     * Null until ensurePubNubConnected builds it; the subscribe, unsubscribe and presence methods
     * each check it for null before use.
     */
    public PubNub pubNub;
    public static final int DEFAULT_VALUE = 0;
    private static final String PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";

    private static final String SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    /**
     * Created in onCreate but only scheduled when an "SLE" action arrives.
     */
    public StatusPollTask statusPollTask;
    /**
     * Holds the active poll schedule; "SLE" replaces it, and "USLE" shuts it down and clears it.
     */
    public ScheduledExecutorService scheduler;

    public PubnubSocketService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel ID is repeated in the builder and in setNotificationChannel. Keep all three literals
            // in step, because on API 26+ a notification must name a channel that already exists.
            NotificationChannel notificationChannel = new NotificationChannel("Kent_Socket_Connection", "Northwind Socket Connection", NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Kent_Socket_Connection");
        builder.setContentTitle("Vistaro");
        builder.setContentText(contentText);
        builder.setSmallIcon(R.drawable.socket_notification);
        // attach the text style to the builder
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
        builder.setStyle(style);
        builder.setWhen(System.currentTimeMillis());
        // high priority
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(false);

        setNotificationChannel(builder);

        Notification notification = builder.build();
        // Goes to the foreground before any PubNub work is attempted.
        startForeground(121, notification);

        // Only a logged-in user gets a client at creation; otherwise it is built by the first
        // subscribe, unsubscribe or presence query.
        if (PrefsManager.getInstance().preferences.getBoolean("IS_LOGIN", false)) {
            ensurePubNubConnected();
        }
        statusPollTask = new StatusPollTask();

    }

    private void setNotificationChannel(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("Kent_Socket_Connection");
        }
    }

    /**
     * Each run is skipped entirely while AGENT_ON_CALL is true; otherwise it reports the stored
     * session status through a whereNow query. Only "READY" is passed through as READY, while
     * "PAUSE", an empty value and any other text are all reported as PAUSE.
     */
    public class StatusPollTask implements Runnable {
        @Override
        public void run() {
            try {

                if (!(PrefsManager.getInstance().preferences.getBoolean("AGENT_ON_CALL", false))) {

                    String sessionStatus = PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "");

                    if (sessionStatus.equals("READY")) {
                        queryWhereNow(PubnubSocketService.this, "READY");
                    } else if (sessionStatus.equals("PAUSE")) {
                        queryWhereNow(PubnubSocketService.this, "PAUSE");
                    } else {
                        queryWhereNow(PubnubSocketService.this, "PAUSE");
                    }

                }
            } catch (Exception e) {
                // Catching here matters because an exception escaping a scheduleAtFixedRate task
                // suppresses all of its later runs.
                e.printStackTrace();
            }
        }
    }

    /*
    region PubNub Connectivity --------------------------------------------
     */

    public final void ensurePubNubConnected() {

        // Guarded so that one client, with one PubnubSubscribeCallback listener, exists per
        // service instance; once the client is set, repeated calls do nothing.
        if (pubNub == null) {

            // The same "Android_" plus ANDROID_ID string is rebuilt in queryWhereNow, so presence
            // queries ask about this device's own UUID.
            String uuid = "Android_" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            try {

                PNConfiguration pnConfiguration = new PNConfiguration();

                pnConfiguration.setSubscribeKey(SUBSCRIBE_KEY);
                pnConfiguration.setPublishKey(PUBLISH_KEY);

                pnConfiguration.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
                pnConfiguration.setConnectTimeout(60);

                // The origin host comes from a string resource rather than the library default.
                pnConfiguration.setOrigin(getString(R.string.pubnub_origin));
                pnConfiguration.setSecure(false);
                pnConfiguration.setUuid(uuid);

                pubNub = new PubNub(pnConfiguration);

            } catch (Throwable e) {
            }

            pubNub.addListener(new PubnubSubscribeCallback(this));
        }
    }

    public void subscribeIncomingCallRequest() {
        try {
            // Falls back to an empty ID, which gives the channel name "incoming-call-request_"
            // with nothing after it.
            String uniqueID = PrefsManager.getInstance().preferences.getString("USER_UNIQUE_ID", "");
            subscribeToChannel("incoming-call-request_" + uniqueID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors subscribeIncomingCallRequest; the channel name must be built from the same stored
     * ID, or the earlier subscription stays active.
     */
    public final void unsubscribeIncomingCallRequest() {
        try {
            String uniqueID = PrefsManager.getInstance().preferences.getString("USER_UNIQUE_ID", "");
            unsubscribeFromChannel("incoming-call-request_" + uniqueID);
        } catch (Exception ex) {
            Log.e("CommonUtils_Vistaro", "onStartCommand: " + ex.getMessage());

        }
    }

    public final void subscribeLogoutEvent() {
        try {
            // The channel is keyed by the stored JTI value, and unsubscribeLogoutEvent builds the
            // identical name.
            String linkUniqueCode = PrefsManager.getInstance().preferences.getString("JTI", "");
            if(linkUniqueCode!=null)
                subscribeToChannel("logout-event_" + linkUniqueCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unsubscribeLogoutEvent() {
        try {
            String linkUniqueCode = PrefsManager.getInstance().preferences.getString("JTI", "");
            if(linkUniqueCode!=null)
                unsubscribeFromChannel("logout-event_" + linkUniqueCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call subscribes to one channel with presence events, adding it to whatever channels the
     * client already holds.
     */
    public final void subscribeToChannel(String pubNubChannel) {

        ensurePubNubConnected();

        if (pubNub != null) {

            pubNub.subscribe()
                    .withPresence()
                    .channels(Collections
                            .singletonList(pubNubChannel))
                    .execute();
        }
    }

    /**
     * Removes only the named channel; all others stay subscribed.
     */
    public final void unsubscribeFromChannel(String pubNubChannel) {

        ensurePubNubConnected();

        if (pubNub != null) {

            pubNub.unsubscribe()
                    .channels(Collections
                            .singletonList(pubNubChannel))
                    .execute();
        }
    }

    /**
     * Does nothing while AGENT_ON_CALL is true, so every subscription survives during a call;
     * otherwise all channels are dropped.
     */
    public void unsubscribeAllChannels() {
        if (PrefsManager.getInstance().preferences.getBoolean("AGENT_ON_CALL", false)) {
        } else {
            Log.d("CommonUtils_Vistaro", "unSubscribeAll: pubnubSocketService value "+PrefsManager.getInstance().preferences.getBoolean("AGENT_ON_CALL", false));
            ensurePubNubConnected();
            if (pubNub != null) {
                pubNub.unsubscribeAll();
            }
        }

    }

    /**
     * A static helper that takes the service explicitly, so StatusPollTask can call it with
     * PubnubSocketService.this. The result and the VFIState value go to WhereNowCallback
     * asynchronously.
     */
    public static void queryWhereNow(PubnubSocketService pubnubSocketService,String VFIState) {

        pubnubSocketService.ensurePubNubConnected();

        String uuid = "Android_" + Settings.Secure.getString(pubnubSocketService.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (pubnubSocketService.pubNub != null) {
            pubnubSocketService.pubNub.whereNow().uuid(uuid).async(new WhereNowCallback(pubnubSocketService,VFIState));
        }
    }

    /*
    endregion PubNub Connectivity --------------------------------------------
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which START_STICKY restarts can deliver, is ignored, leaving only what
        // onCreate set up.
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                // SIC, SCEE, SIL, SRAE and SSFC each have a "U"-prefixed partner that rebuilds the
                // same channel name from the same preference key, so that key must not change
                // between the two calls.
                case "SIC":
                    subscribeIncomingCallRequest();
                    break;
                case "USIC":
                    unsubscribeIncomingCallRequest();
                    break;
                case "SCEE":
                    String uniqueCode = PrefsManager.getInstance().preferences.getString("interactionUUID", "");
                    subscribeToChannel("call-end-event_" + uniqueCode);
                    break;
                case "USCEE":
                    String uniqueCodeUnsubscribe = PrefsManager.getInstance().preferences.getString("interactionUUID", "");
                    unsubscribeFromChannel("call-end-event_" + uniqueCodeUnsubscribe);
                    break;
                case "SIL":
                    try {
                        String linkUniqueCode = PrefsManager.getInstance().preferences.getString("linkUniqueCode", "");
                        subscribeToChannel("participant-event_" + linkUniqueCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "USIL":
                    try {
                        String linkUniqueCode = PrefsManager.getInstance().preferences.getString("linkUniqueCode", "");
                        if(linkUniqueCode!=null)
                            unsubscribeFromChannel("participant-event_" + linkUniqueCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "SRAE":
                    String uuid = PrefsManager.getInstance().preferences.getString("USER_UNIQUE_ID", "");
                    subscribeToChannel("request-audio-call_" + uuid);
                    break;
                case "USRAE":
                    String uuidUnsubscribe = PrefsManager.getInstance().preferences.getString("USER_UNIQUE_ID", "");
                    unsubscribeFromChannel("request-audio-call_" + uuidUnsubscribe);
                    break;
                case "SLE":
                    try {
                        subscribeLogoutEvent();
                        subscribeIncomingCallRequest();
                        // Any earlier schedule is shut down first, so a repeated "SLE" does not
                        // leave an older schedule polling.
                        if (scheduler != null) {
                            scheduler.shutdown();
                            scheduler = null;
                        }
                        scheduler = Executors.newScheduledThreadPool(8);
                        // The first poll runs at once, then every 30 seconds, until "USLE" shuts
                        // the scheduler down.
                        scheduler.scheduleAtFixedRate(statusPollTask, 0, 30, TimeUnit.SECONDS);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                case "USLE":
                    try {
                        unsubscribeIncomingCallRequest();
                        unsubscribeLogoutEvent();
                        // Skipped while AGENT_ON_CALL is true; in that case only the two channels
                        // above are dropped before the service stops.
                        unsubscribeAllChannels();
                        if (scheduler != null) {
                            scheduler.shutdown();
                            scheduler = null;
                        }
                        stopForeground(true);
                        stopSelf();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Even when teardown throws, the service is still stopped.
                        stopSelf();
                    }
                    break;
                case "SSFC":
                    Log.d("CommonUtils_Vistaro", "SubscribeSignalForCall: pubnubSocketService");
                    // The channel name comes from the preference that
                    // AppController.ringAlertMethod writes before it starts this action.
                    String pubNubChannel = PrefsManager.getInstance().preferences.getString("INCOMING_PUBNUB_RESPONSE_PUBNUBCHANNEL", "");
                    subscribeToChannel(pubNubChannel);
                    break;
                case "USSFC":
                    Log.d("CommonUtils_Vistaro", "unSubscribeSignalForCall: pubnubSocketService");
                    String pubNubChannelUnsubscribe = PrefsManager.getInstance().preferences.getString("INCOMING_PUBNUB_RESPONSE_PUBNUBCHANNEL", "");
                    unsubscribeFromChannel(pubNubChannelUnsubscribe);
                    break;
                case "UA":
                    unsubscribeAllChannels();
                    break;
            }
        }
        return START_STICKY;
    }

}
