/*
 * Tests the incoming-call and remote-logout paths against a stub backend and a stub PubNub server
 * started for each test. logIn stores a session directly in preferences, using a token from the
 * backend's login, and derives the agent's two channel names from that token. Most tests first
 * call socket, which starts the socket service and waits until it subscribes to both channels.
 * They then publish call-request JSON or "logout" and follow the effects through the services, the
 * call screens and preferences. await advances the paused main looper in 100 ms steps while other
 * threads deliver, and stop shuts down both servers and the socket service's scheduler and PubNub
 * client.
 */
package com.zalsarel.cyrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalsarel.cyrador.activity.CameraScreenActivity;
import com.zalsarel.cyrador.activity.DashboardActivityV1;
import com.zalsarel.cyrador.activity.IncomingCallUi;
import com.zalsarel.cyrador.activity.LoginActivity;
import com.zalsarel.cyrador.activity.UpdatePasswordActivity;
import com.zalsarel.cyrador.service.HeadsUpNotificationService;
import com.zalsarel.cyrador.service.LogoutService;
import com.zalsarel.cyrador.socket.PubnubSocketService;
import com.zalsarel.cyrador.stub.AppStart;
import com.zalsarel.cyrador.stub.BackendServer;
import com.zalsarel.cyrador.stub.PubNubServer;
import com.zalsarel.cyrador.utils.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import app.model.AuthToken;
import app.net.ApiClient;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class CallAlertJobsTest {
    private BackendServer backend;
    private PubNubServer pubnub;
    private Application app;
    /**
     * Channel names built in storeLogin from the token, so they change whenever a new login is
     * stored.
     */
    private String incoming, logout;

    @Before
    public void logIn() throws Exception {
        // Stub servers are started before the host, which is built before any preference is
        // written.
        backend = AppStart.backend();
        pubnub = AppStart.pubnub();
        app = AppStart.host();
        CommonUtils.instance = null;
        // Frames only as the clock moves: the incoming-call screen animates without end.
        ShadowChoreographer.setPaused(true);
        PrefsManager.getInstance().prefs.edit().clear().putString("CALL_TYPE", "PRECALL").commit(); // as at process start
        // Runs after the clear, so the stored session isn't wiped by it.
        storeLogin();
    }

    /** What LoginActivity's success handler stores, with a token from the backend's login. */
    private void storeLogin() throws Exception {
        // Logs in through ApiClient, skipping the login screen, and stores the same keys that
        // screen would store.
        AuthToken token = ApiClient.apiService.login(
                NetworkUtils.buildLoginRequest("agent@cyrador.test", "Agent@123")).execute().body();
        PrefsManager.getInstance().prefs.edit().putBoolean("IS_LOGIN", true)
                .putString("AUTH_TOKEN", token.accessToken).putString("UER_ALIAS", token.name)
                .putString("USER_UNIQUE_ID", token.userUniqueCode).putString("JTI", token.jti)
                .putString("SESSION_ACTIVITY_STATUS", "READY").commit();
        // For a user code of USR-1 this gives "incoming-call-request_USR-1"; the logout channel is
        // named from the token's jti in the same way.
        incoming = "incoming-call-request_" + token.userUniqueCode;
        logout = "logout-event_" + token.jti;
    }

    @After
    public void stop() throws Exception {
        // Servers are stopped first, then the socket service's threads; the null checks cover
        // tests that never started the service.
        backend.stop();
        pubnub.stop();
        PubnubSocketService socket = AppStart.services(PubnubSocketService.class);
        if (socket != null && socket.scheduler != null) {
            socket.scheduler.shutdownNow();
        }
        if (socket != null && socket.pubNub != null) {
            socket.pubNub.forceDestroy();
        }
    }

    /** Runs the main looper and the host's services until the value is there (10 s at most). */
    private static <T> T await(Callable<T> value) throws Exception {
        // 100 rounds of 100 ms of looper time plus a 100 ms sleep give a little over 10 s of wall
        // time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppStart.services(Service.class);
            T v = value.call();
            // Null and Boolean.FALSE both mean "not yet", so one helper serves both as a condition
            // wait and as a wait for an object, which it returns.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not reached");
    }

    /**
     * The socket service's client asks for these channels and the PubNub server holds its poll on the
     * last. The client is asked, not where-now: a leave and a subscribe sent close together can reach
     * the server in either order.
     */
    private void awaitChannels(String... channels) throws Exception {
        PubnubSocketService socket = await(() -> AppStart.services(PubnubSocketService.class));
        // Compared as sets, so order and duplicates don't matter; the server-side check looks only
        // at the last channel and is skipped when none is expected.
        await(() -> new HashSet<>(socket.pubNub.getSubscribedChannels()).equals(new HashSet<>(Arrays.asList(channels)))
                && (channels.length == 0 || pubnub.listening(channels[channels.length - 1])));
    }

    /** The socket service as after login (the dashboard's init), listening for calls. */
    private void socket() throws Exception {
        // The same init that the dashboard runs after login; it starts the socket service.
        CommonUtils.getInstance().init();
        awaitChannels(logout, incoming);
    }

    /** An incoming-call-request message as the server sends it. */
    private static String alert(int id, String status) {
        // Built from the id, so call 42 gets channel "customer-42" and UUID "uuid-42".
        JsonObject call = new JsonObject();
        call.addProperty("id", id);
        call.addProperty("status", status);
        call.addProperty("productName", "Home Loan 9%");
        call.addProperty("languageName", "English");
        call.addProperty("isAudioCall", false);
        call.addProperty("customerPubNubChannel", "customer-" + id);
        call.addProperty("interactionUUID", "uuid-" + id);
        return call.toString();
    }

    private void call(int id, String status) {
        // The JSON goes out as a string primitive inside the message, not as a nested object.
        pubnub.publish(incoming, new JsonPrimitive(alert(id, status)));
    }

    private HeadsUpNotificationService ringing() throws Exception {
        // Null while no ringing service is running, which lets await wait either for it to start
        // or for it to stop.
        return AppStart.services(HeadsUpNotificationService.class);
    }

    @Test
    public void storedLoginSubscribesPerAgentState() throws Exception {
        // Launched with the package's launch intent, the way the launcher starts the app.
        Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Advances 1.1 s of looper time; with the stored login the splash's next start is the
        // dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(DashboardActivityV1.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        awaitChannels(logout, incoming);
        PubnubSocketService socket = AppStart.services(PubnubSocketService.class);
        // The socket service runs in the foreground under notification id 121.
        assertEquals(121, shadowOf(socket).getLastForegroundNotificationId());

        // PAUSE keeps only the logout channel: the next 30 s where-now check repairs it.
        PrefsManager.getInstance().prefs.edit().putString("SESSION_ACTIVITY_STATUS", "PAUSE").commit();
        // Runs the status check at once instead of waiting for its schedule.
        socket.statusPollTask.run();
        awaitChannels(logout);
    }

    @Test
    public void queuedCallRingsUntilFiveSecondsOfSilence() throws Exception {
        socket();
        call(42, "QUEUED");
        // The ringing service comes up in the foreground under id 120, with a full-screen intent
        // and the tone playing.
        HeadsUpNotificationService ring = await(this::ringing);
        Notification notification = shadowOf(ring).getLastForegroundNotification();
        assertEquals(120, shadowOf(ring).getLastForegroundNotificationId());
        assertNotNull(notification.fullScreenIntent);
        assertTrue(ring.ringtonePlayer.player.isPlaying());

        Thread.sleep(3000);
        // The same call repeated 3 s after the first message; the check after it expects the
        // ringing to go on.
        call(42, "QUEUED");
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull("a repeat keeps it ringing", ringing());

        // With no further messages the service stops by itself, which releases the player and
        // clears IS_CALL_ONRING.
        await(() -> ringing() == null);
        assertNull(ring.ringtonePlayer.player);
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("IS_CALL_ONRING", true));
    }

    @Test
    public void startWithoutAnActionStopsTheRinging() throws Exception {
        socket();
        call(47, "QUEUED");
        MediaPlayer tone = await(this::ringing).ringtonePlayer.player;
        // A start with only a call_id extra and no action is the stop signal; the tone reaches
        // END, meaning it was released.
        app.startService(new Intent(app, HeadsUpNotificationService.class).putExtra("call_id", 47));
        await(() -> ringing() == null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
    }

    @Test
    public void swipeOnTheIncomingScreenAcceptsTheCall() throws Exception {
        // The backend must hold call 42 for the accept to succeed.
        backend.addInteraction(42);
        socket();
        call(42, "QUEUED");
        HeadsUpNotificationService ring = await(this::ringing);

        // Sending the full-screen intent records the start of IncomingCallUi, which the test then
        // builds from that intent.
        shadowOf(ring).getLastForegroundNotification().fullScreenIntent.send();
        Intent shown = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(IncomingCallUi.class.getName(), shown.getComponent().getClassName());
        IncomingCallUi screen = Robolectric.buildActivity(IncomingCallUi.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Home Loan 9%", screen.productNameView.getText().toString());
        // Showing the incoming screen stops the ringing service.
        assertNull(ringing());

        // Expanding the bottom sheet is the swipe; it opens CameraScreenActivity with the room
        // from the backend and marks the call ACCEPTED there.
        screen.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        Intent call = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CameraScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("room-42", call.getStringExtra("room_id"));
        assertEquals(42, call.getIntExtra("call_id", 0));
        assertEquals("ACCEPTED", backend.interaction(42).get("status").getAsString());
    }

    @Test
    public void customerWhoLeavesDuringTheIncomingScreenEndsTheRinging() throws Exception {
        socket();
        call(45, "QUEUED");
        HeadsUpNotificationService ring = await(this::ringing);
        shadowOf(ring).getLastForegroundNotification().fullScreenIntent.send();
        ActivityController<IncomingCallUi> screen = Robolectric.buildActivity(IncomingCallUi.class,
                await(() -> shadowOf(app).getNextStartedActivity())).setup();

        // NO_INTERACTION for the same call id sends the agent to the dashboard with a toast.
        call(45, "NO_INTERACTION");
        Intent dashboard = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(DashboardActivityV1.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Customer has left call", ShadowToast.getTextOfLatestToast());
        // Delivered again straight to the handler, bypassing PubNub; no second start may follow.
        AppController.getInstance().handleResponseMessage(alert(45, "NO_INTERACTION")); // sent again
        assertNull("handled once", shadowOf(app).getNextStartedActivity());
        // The dashboard's new task clears the incoming screen: it must not ring again.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ringing());
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("IS_CALL_ONRING", true));
    }

    @Test
    public void acceptActionOpensTheCallAndATakenCallEndsTheRinging() throws Exception {
        socket();
        call(43, "QUEUED");
        HeadsUpNotificationService ring = await(this::ringing);
        // Applying the RemoteViews inflates real views, so clicking the accept button fires its
        // pending intent.
        shadowOf(ring).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.call_accept_btn).performClick();
        Intent call = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CameraScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(43, call.getIntExtra("call_id", 0));

        // The backend holds no call 43 any more: the swipe's 113 fails.
        IncomingCallUi screen = Robolectric.buildActivity(IncomingCallUi.class,
                new Intent(app, IncomingCallUi.class).putExtra("call_id", 43).putExtra("body", "Home Loan")
                        .putExtra("selected_language", "English")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The failed accept finishes the screen, shows user_busy_alert and clears IS_CALL_ONRING.
        await(screen::isFinishing);
        assertEquals(app.getString(R.string.user_busy_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("IS_CALL_ONRING", true));
    }

    @Test
    public void unansweredIncomingScreenRingsAgainForItsCall() throws Exception {
        // Opened without a selected_language extra, to show the screen copes without it.
        ActivityController<IncomingCallUi> screen = Robolectric.buildActivity(IncomingCallUi.class,
                new Intent(app, IncomingCallUi.class).putExtra("call_id", 46).putExtra("body", "Home Loan")
                        .putExtra("server_url", "wss://media.cyrador.test/ws")).setup(); // no language
        // Destroying the unanswered screen starts the ringing service again for its call.
        screen.pause().stop().destroy();
        Notification notification = shadowOf(await(this::ringing)).getLastForegroundNotification();
        notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.call_accept_btn).performClick();
        Intent call = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(46, call.getIntExtra("call_id", 0));
        // Accepting from that notification carries the call id and server URL taken from the
        // screen's intent.
        assertEquals("wss://media.cyrador.test/ws", call.getStringExtra("server_url"));
    }

    /** The host's answer to "how visible is this process" (Android knows it; Robolectric has none). */
    private static void process(int importance) {
        // Registers a single process, this one, with the given importance, so the app's foreground
        // check gets the answer the test wants.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = android.os.Process.myPid();
        info.importance = importance;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void remoteLogoutOfAVisibleAppOpensTheLoginScreen() throws Exception {
        socket();
        PubnubSocketService service = AppStart.services(PubnubSocketService.class);
        // An open screen plus foreground importance is what makes the logout open the login screen
        // directly.
        Robolectric.buildActivity(UpdatePasswordActivity.class).setup();
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        pubnub.publish(logout, new JsonPrimitive("logout"));

        Intent login = await(() -> shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals("You are logged in with other System. Session Expired!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mTextData)).getText().toString());
        // After the logout the client drops every channel and the socket service is gone.
        await(() -> service.pubNub.getSubscribedChannels().isEmpty());
        assertNull(AppStart.services(PubnubSocketService.class));
    }

    @Test
    public void remoteLogoutWaitsForTheCallEndAndNotifiesInTheBackground() throws Exception {
        socket();
        // While AGENT_ON_CALL is true the logout is only recorded in CALL_LOGOUT, and the session
        // stays logged in.
        PrefsManager.getInstance().prefs.edit().putBoolean("AGENT_ON_CALL", true).commit();
        pubnub.publish(logout, new JsonPrimitive("logout"));
        await(() -> PrefsManager.getInstance().prefs.getBoolean("CALL_LOGOUT", false));
        assertTrue(PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", false));

        PrefsManager.getInstance().prefs.edit().putBoolean("AGENT_ON_CALL", false).commit();
        // With the call over and the process cached, the second logout takes effect and is
        // announced by LogoutService under id 124.
        process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        pubnub.publish(logout, new JsonPrimitive("logout"));
        LogoutService notice = await(() -> AppStart.services(LogoutService.class));
        assertEquals(124, shadowOf(notice).getLastForegroundNotificationId());
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", false));

        // Its full-screen intent opens LoginActivity with message_logout, and the service then
        // stops.
        shadowOf(notice).getLastForegroundNotification().fullScreenIntent.send();
        Intent login = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Msg_Logout", login.getStringExtra("message_logout"));
        await(() -> AppStart.services(LogoutService.class) == null);
    }

    @Test
    public void phoneCallDuringAVideoCallPutsItOnHold() throws Exception {
        // The backend holds call 44 so the camera screen can work with it.
        backend.addInteraction(44);
        CameraScreenActivity call = Robolectric.buildActivity(CameraScreenActivity.class,
                new Intent(app, CameraScreenActivity.class).putExtra("call_id", 44).putExtra("room_id", "room-44")
                        .putExtra("interactionUUID", "uuid-44")).setup().get();
        // An off-hook broadcast sets the screen's phone state and changes CALL_TYPE from the
        // PRECALL written in logIn to ONCALL.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        await(() -> call.phoneCallState == TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("ONCALL", PrefsManager.getInstance().prefs.getString("CALL_TYPE", ""));
    }

    @Test
    public void phoneCallStopsAndResumesIncomingCalls() throws Exception {
        // A full logout, then a fresh stored login in the same process, so the phone handling runs
        // after a relogin.
        CommonUtils.getInstance().logout(null, null); // then a new login in the same process
        // Called so the services started by the logout get to run before the new login is stored.
        AppStart.services(Service.class);
        storeLogin();
        socket();
        Robolectric.buildActivity(UpdatePasswordActivity.class).setup();
        // A ringing phone drops the incoming-call channel and clears IS_LOGIN; the return to idle
        // restores both.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        awaitChannels(logout);
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", true));

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        awaitChannels(logout, incoming);
        assertTrue(PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", false));
    }
}
