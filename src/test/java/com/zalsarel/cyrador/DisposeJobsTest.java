/*
 * Robolectric tests that drive the dispose-reason step, both as the bottom sheet shown by
 * DashboardActivityV1 and as the DisposeReason activity, against a stub backend. They check which
 * reasons are listed, and what a confirm, a countdown expiry, an offline start or a refused remark
 * sends to the server and where the app goes next. Before each test, logIn starts the backend and
 * host, gets a token through the app's own ApiClient and writes the logged-in preferences; after
 * each test, stop shuts the backend down. Helpers build the screens from intents, poll with await
 * while idling the main looper, and read the backend's interaction records and log. A call id must
 * be registered with acceptedCall before its screen opens, or the server knows no such
 * interaction.
 */
package com.zalsarel.cyrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.zalsarel.cyrador.activity.DashboardActivity;
import com.zalsarel.cyrador.activity.DashboardActivityV1;
import com.zalsarel.cyrador.activity.DisposeReason;
import com.zalsarel.cyrador.activity.LoginActivity;
import com.zalsarel.cyrador.stub.AppStart;
import com.zalsarel.cyrador.stub.BackendServer;
import com.zalsarel.cyrador.utils.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.calendar.meeting.DisposeReasonFragment;
import app.model.AuthToken;
import app.net.ApiClient;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class DisposeJobsTest {
    /**
     * Stub server for the current test; tests read its stored interactions, its interaction log
     * and its list of received requests.
     */
    private BackendServer backend;

    @Before
    public void logIn() throws Exception {
        backend = AppStart.backend();
        AppStart.host();
        // What LoginActivity's success handler stores, with a token from the backend's login.
        AuthToken token = ApiClient.apiService.login(
                NetworkUtils.buildLoginRequest("agent@cyrador.test", "Agent@123")).execute().body();
        // commit writes synchronously, so every screen built after logIn already sees a logged-in
        // session; the token's single name fills both the name and alias keys.
        PrefsManager.getInstance().prefs.edit().putBoolean("IS_LOGIN", true)
                .putString("AUTH_TOKEN", token.accessToken).putString("UER_NAME", token.name)
                .putString("UER_ALIAS", token.name).putString("BUSINES_UNIT_UID", token.businessUnitUid).commit();
    }

    @After
    public void stop() {
        // Runs after every test, pass or fail, so the server started in logIn never outlives its
        // test.
        backend.stop();
    }

    /** An incoming call the agent took (113). */
    private void acceptedCall(int callId) throws Exception {
        backend.addInteraction(callId);
        HashMap<String, Object> body = new HashMap<>();
        body.put("status", "ACCEPTED");
        // The status goes through the app's own client, so the interaction is ACCEPTED before any
        // dispose screen opens; aScreenClosedBeforeZeroPostsNoAutoDispose checks that this
        // starting status survives.
        ApiClient.apiService.updateInteraction("/api/v1/assist/interaction/" + callId, body).execute();
    }

    /**
     * Both dispose screens read these two extras: REASON_FROM picks the agent or customer reason
     * list, and call_id names the interaction to dispose.
     */
    private static Intent disposeIntent(Class<?> screen, String from, int callId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("REASON_FROM", from).putExtra("call_id", callId);
    }

    /**
     * setup runs the dashboard through create, start and resume, so the sheet it adds under the
     * tag bottomSheetDispose can already be found.
     */
    private static DisposeReasonFragment sheet(String from, int callId) {
        DashboardActivityV1 dashboard = Robolectric.buildActivity(DashboardActivityV1.class,
                disposeIntent(DashboardActivityV1.class, from, callId)).setup().get();
        return (DisposeReasonFragment) dashboard.getSupportFragmentManager().findFragmentByTag("bottomSheetDispose");
    }

    /**
     * Polls up to 200 times, 25 ms of real sleep apart, so about 5 s in all; the sleep lets
     * backend replies arrive from other threads, and idle runs the callbacks already posted to the
     * main looper. The simulated clock stays put, which is why countdown tests advance it
     * explicitly with idleFor.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clearing the active network makes the app's connectivity checks report no connection for the
     * rest of the test.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The most recently created AlertDialog, or null if none has been created yet.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * True when an entry's logData equals line exactly and its interaction field is this call's
     * path; for example, call 501 needs /api/v1/assist/interaction/501.
     */
    private boolean logged(int callId, String line) {
        for (JsonObject entry : backend.interactionLog()) {
            if (entry.get("logData").getAsString().equals(line)
                    && entry.get("interaction").getAsString().equals("/api/v1/assist/interaction/" + callId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads labels in display order and assumes every child is a RadioButton; any other child
     * throws ClassCastException.
     */
    private static List<String> texts(RadioGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks each child whose label matches exactly; if none matches, nothing is selected and a
     * later confirm is treated as having no reason.
     */
    private static void choose(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
            }
        }
    }

    /**
     * The agent list arrives from the server; once the dashboard has cached the customer list, an
     * offline sheet shows that cache, and an unknown source only raises a toast.
     */
    @Test
    public void reasonsComeFromTheServerAndOfflineFromTheCache() throws Exception {
        DisposeReasonFragment agent = sheet("AGENT", 0);
        // Reasons load asynchronously, so the group is empty until the reply is handled.
        await(() -> agent.reasonGroup.getChildCount() > 0);
        assertEquals(List.of("Issue resolved", "Follow-up needed"), texts(agent.reasonGroup));

        // The dashboard behind the sheet cached both lists; offline the sheet shows the cached one.
        await(() -> !AppController.customerDisposeReasons.isEmpty());
        // Going offline only after the customer cache is filled is what makes the cached list the
        // one shown.
        offline();
        DisposeReasonFragment customer = sheet("CUSTOMER", 0);
        assertEquals(List.of("Customer disconnected", "Wrong number"), texts(customer.reasonGroup));
        assertEquals("No internet connection", customer.noDataText.getText().toString());

        // SUPERVISOR is neither known source, so only the toast is checked.
        sheet("SUPERVISOR", 0);
        assertTrue(ShadowToast.showedToast("Dispose reason source not specified"));
    }

    /**
     * Confirming without a choice is refused with a toast; after a choice, the sheet and the
     * legacy screen send the same reason link for their calls.
     */
    @Test
    public void aChosenReasonDisposesTheCallOnBothScreens() throws Exception {
        acceptedCall(501);
        DisposeReasonFragment fragment = sheet("CUSTOMER", 501);
        await(() -> fragment.reasonGroup.getChildCount() > 0);
        fragment.confirmButton.performClick();
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        choose(fragment.reasonGroup, "Wrong number");
        fragment.confirmButton.performClick();
        // A successful remark dismisses the sheet, leaving getDialog null.
        await(() -> fragment.getDialog() == null);
        // Active reasons only; "Wrong number" comes after an inactive one in the server's list.
        assertEquals(List.of("Customer disconnected", "Wrong number"), texts(fragment.reasonGroup));
        assertEquals("AGENT_REMARK", backend.interaction(501).get("status").getAsString());
        // customerReasons keeps the server's full list, including the inactive entry at index 1,
        // so index 2 is Wrong number although it is the second button shown.
        String wrongNumber = fragment.customerReasons.get(2).links.self.href;   // radio id 2
        assertEquals(wrongNumber, backend.interaction(501).get("disposeReasonMaster").getAsString());
        // The submit log entry is written after the remark and may arrive later; the landing entry
        // was written when the sheet opened, so it is asserted directly.
        await(() -> logged(501, "Android_AGENT : submitted dispose reason as normal"));
        assertTrue(logged(501, "Agent landed on dispose reason class"));

        acceptedCall(502);
        DisposeReason legacy = Robolectric.buildActivity(DisposeReason.class,
                disposeIntent(DisposeReason.class, "CUSTOMER", 502)).setup().get();
        await(() -> legacy.reasonRadioGroup.getChildCount() > 0);
        legacy.confirmButton.performClick();
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        choose(legacy.reasonRadioGroup, "Wrong number");
        legacy.confirmButton.performClick();
        // The legacy screen finishes once the dispose succeeds.
        await(legacy::isFinishing);
        assertEquals(wrongNumber, backend.interaction(502).get("disposeReasonMaster").getAsString());
        Intent dashboard = shadowOf(legacy).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // Building the dashboard from the intent the legacy screen started checks that it sets up
        // with those extras.
        Robolectric.buildActivity(DashboardActivity.class, dashboard).setup();
    }

    /**
     * With no reason chosen, the sheet's countdown posts AUTO_DISPOSED and clears the on-call
     * flag; offline, the same expiry shows the session dialog instead.
     */
    @Test
    public void atZeroTheCallIsAutoDisposed() throws Exception {
        acceptedCall(503);
        PrefsManager.getInstance().prefs.edit().putBoolean("AGENT_ON_CALL", true).commit();
        DisposeReasonFragment fragment = sheet("AGENT", 503);
        await(() -> fragment.reasonGroup.getChildCount() > 0);
        // Advances the simulated clock by 30 s so the countdown reaches zero; plain idle calls
        // never move the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> fragment.getDialog() == null);
        assertEquals("AUTO_DISPOSED", backend.interaction(503).get("status").getAsString());
        // Because the default is true, this passes only if AGENT_ON_CALL was stored as false, not
        // merely removed.
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("AGENT_ON_CALL", true));

        offline();
        sheet("AGENT", 503);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The expected text has two spaces after the comma and must match exactly.
        assertEquals("No Internet,  Session has been expired", shadowOf(latestDialog()).getMessage().toString());
    }

    /**
     * Offline with no cached list for the requested side, both screens end at once without waiting
     * for a reply.
     */
    @Test
    public void offlineWithNoStoredReasonsForItsSideTheSessionEndsAtOnce() throws Exception {
        offline();
        DisposeReason legacy = Robolectric.buildActivity(DisposeReason.class,
                disposeIntent(DisposeReason.class, "AGENT", 507)).setup().get();
        // The legacy screen is already finishing when setup returns, and IS_LOGIN has been
        // cleared.
        assertTrue(legacy.isFinishing());
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", false));
        // The sheet's host activity is finishing as well.
        assertTrue(sheet("CUSTOMER", 507).requireActivity().isFinishing());
    }

    /**
     * Destroying both screens before the countdown ends must cancel it, so the call keeps the
     * status set by acceptedCall.
     */
    @Test
    public void aScreenClosedBeforeZeroPostsNoAutoDispose() throws Exception {
        acceptedCall(506);
        Robolectric.buildActivity(DisposeReason.class, disposeIntent(DisposeReason.class, "AGENT", 506))
                .setup().pause().stop().destroy();
        Robolectric.buildActivity(DashboardActivityV1.class, disposeIntent(DashboardActivityV1.class, "AGENT", 506))
                .setup().pause().stop().destroy();
        // Moves past the 30 s countdown; the real sleep and the second idle then give any request
        // that was still sent time to reach the backend before the status is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACCEPTED", backend.interaction(506).get("status").getAsString());
    }

    /**
     * Call 599 was never added, so the remark fails and the server's error text is shown before
     * the session message; a 403 instead logs the agent out and opens the login screen.
     */
    @Test
    public void aRefusedDisposeLogsOutOtherFailuresShowTheSessionDialog() throws Exception {
        DisposeReasonFragment unknown = sheet("AGENT", 599);
        await(() -> unknown.reasonGroup.getChildCount() > 0);
        choose(unknown.reasonGroup, "Issue resolved");
        unknown.confirmButton.performClick();
        await(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("No interaction 599 Session has been expired", shadowOf(latestDialog()).getMessage().toString());

        backend.addInteraction(504);   // not taken by this agent: the server refuses the remark (403)
        DisposeReasonFragment fragment = sheet("AGENT", 504);
        await(() -> fragment.reasonGroup.getChildCount() > 0);
        choose(fragment.reasonGroup, "Issue resolved");
        fragment.confirmButton.performClick();
        // A 403 clears IS_LOGIN, posts a logout to the server and starts LoginActivity.
        await(() -> !PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", false));
        assertTrue(backend.requests.contains("POST /api/v1/assist/logout"));
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * When CALL_LOGOUT is set, the sheet starts LoginActivity with the logout message and then
     * clears the flag.
     */
    @Test
    public void aLogoutDuringTheCallIsFinishedWhenTheSheetStarts() throws Exception {
        PrefsManager.getInstance().prefs.edit().putBoolean("CALL_LOGOUT", true).commit();
        sheet("AGENT", 505);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Msg_Logout", login.getStringExtra("message_logout"));
        // The default is false, so this passes whether the flag was stored as false or removed.
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("CALL_LOGOUT", false));
    }
}
