/*
 * Robolectric tests drive the newer DashboardActivityV1 and the older DashboardActivity against
 * the backend from AppStart. They cover the home fragment, the status fragment in frame_layout,
 * READY and PAUSE switching, the meeting link, bottom navigation with the more sheet, and socket
 * alert broadcasts. Before each test, setUp clears two static singletons and logs in through the
 * real ApiClient. It stores the token in shared preferences the way the app does. Screens are
 * built with start, and because backend replies arrive off the main thread, await alternates short
 * sleeps with idling the main looper. Session state is checked in two places: in shared
 * preferences (SESSION_ACTIVITY_STATUS, AGENT_SELF_HREF) and at the backend through the session's
 * self href.
 */
package com.zalsarel.cyrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalsarel.cyrador.activity.DashboardActivity;
import com.zalsarel.cyrador.activity.DashboardActivityV1;
import com.zalsarel.cyrador.activity.MeetingLinkBaseActivity;
import com.zalsarel.cyrador.activity.UpdatePasswordActivity;
import com.zalsarel.cyrador.activity.UserProfileActivity;
import com.zalsarel.cyrador.stub.AppStart;
import com.zalsarel.cyrador.stub.BackendServer;
import com.zalsarel.cyrador.utils.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.calendar.meeting.DashboardFragment;
import app.calendar.meeting.HomeFragment;
import app.calendar.meeting.LogoutDialog;
import app.calendar.meeting.MonthCalendarFragment;
import app.calendar.meeting.PauseReasonDialog;
import app.calendar.meeting.PausedTimerFragment;
import app.model.AuthToken;
import app.model.SessionActivity;
import app.net.ApiClient;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

/** The dashboard's jobs (home, statistics, READY, PAUSE, meeting link, navigation), both generations. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * Backend returned by AppStart for this test; it is stopped after each test, so no state is
     * shared through it between tests.
     */
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The static instances are nulled before anything reads them, so prefs() and the screens
        // go through getInstance afresh in this test.
        PrefsManager.instance = null;
        CommonUtils.instance = null;
        backend = AppStart.backend();
        app = AppStart.host();
        // Makes Settings.canDrawOverlays report true under Robolectric for the screens started
        // below.
        ShadowSettings.setCanDrawOverlays(true);
        // Every test starts logged in, so the dashboards open with a valid AUTH_TOKEN.
        logIn();
    }

    /** Logs in at the backend as LoginActivity does and stores what its success handler stores. */
    private static void logIn() throws Exception {
        // A synchronous call; if the backend refuses the login the body is null and reading
        // accessToken fails the test here.
        AuthToken token = ApiClient.apiService.login(
                NetworkUtils.buildLoginRequest("agent@cyrador.test", "Agent@123")).execute().body();
        // commit writes synchronously, so an activity built right after sees these values; the
        // same name goes to both UER_NAME and UER_ALIAS.
        prefs().edit().putBoolean("IS_LOGIN", true).putString("AUTH_TOKEN", token.accessToken)
                .putString("UER_NAME", token.name).putString("UER_ALIAS", token.name).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void homeRestoresPauseGreetsAndLoadsPauseReasons() throws Exception {
        // The paused state and its reason are stored before the screen is built, so the screen has
        // to restore them on start rather than receive them from a click.
        prefs().edit().putString("SESSION_ACTIVITY_STATUS", "PAUSE").putString("PAUSE_REASON", "Lunch").commit();
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        HomeFragment home = home(screen);
        // breakListFragment is only polled here, so the test waits for it before reading
        // pauseReasonList.
        await(() -> home.breakListFragment != null);

        // Index 1 is the second pause reason in the list.
        assertEquals("Tea Break", AppController.getInstance().pauseReasonList.get(1).reason);
        assertFalse(home.statusSwitch.isChecked());
        assertTrue(status(screen) instanceof PausedTimerFragment);
        assertEquals("Lunch", text(status(screen).getView(), R.id.reason_text));
        assertEquals("Hi Asha!", home.userNameView.getText().toString());
    }

    @Test
    public void statisticsShowTheBackendNumbersAndFillTheDisposeReasonCaches() throws Exception {
        // Interaction 7 goes from ACCEPTED to DISPOSED about 2.1 seconds later, giving one call
        // whose time is shown as 00:00:02.
        backend.addInteraction(7);
        call(7, "ACCEPTED");
        Thread.sleep(2100);
        call(7, "DISPOSED");
        logIn(); // a fresh login: two seconds on the call, less than three online since
        // With READY stored, the status slot holds the DashboardFragment, which the cast below
        // relies on.
        prefs().edit().putString("SESSION_ACTIVITY_STATUS", "READY").commit();
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        assertTrue(home(screen).statusSwitch.isChecked());
        DashboardFragment stats = (DashboardFragment) status(screen);
        // The graph text, the customer cache and the agent cache are filled by separate replies,
        // so all three are waited for together.
        await(() -> "100%".equals(text(stats.getView(), R.id.mGraphValue)) && !AppController.customerDisposeReasons.isEmpty()
                && !AppController.agentDisposeReasons.isEmpty());

        RecyclerView rows = stats.getView().findViewById(R.id.dashboard_recycleview);
        // A RecyclerView only creates child views after measure and layout; a 1000 by 2000 box is
        // tall enough for all five rows to be attached.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(5, rows.getChildCount());
        assertEquals("Total Calls", text(rows.getChildAt(0), R.id.item_key_text));
        assertEquals("1", text(rows.getChildAt(0), R.id.item_value_text));
        assertEquals("00:00:02", text(rows.getChildAt(1), R.id.item_value_text));
        assertEquals("Occupancy Percentage", text(rows.getChildAt(4), R.id.item_key_text));
        assertEquals("100%", text(rows.getChildAt(4), R.id.item_value_text));
        // The gauge's private field value is read by reflection and polled, because it can settle
        // after the text already reads 100%.
        await(() -> ReflectionHelpers.<Integer>getField(stats.statsGauge, "value") == 100);
        assertEquals("Customer disconnected", AppController.customerDisposeReasons.get(0).callEndReason);
        assertEquals("Issue resolved", AppController.agentDisposeReasons.get(0).callEndReason);
    }

    @Test
    public void goReadyAsksThenRecordsTheSessionAndTakesCalls() throws Exception {
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        HomeFragment home = home(screen);
        // Services started earlier are cleared, so startedSocketActions below sees only what going
        // READY starts.
        shadowOf(app).clearStartedServices();
        home.statusSwitch.performClick();
        // The click first shows a confirmation dialog; no status is sent until buttonOk is
        // pressed.
        assertEquals(app.getString(R.string.Idol_to_ready), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(() -> "READY".equals(prefs().getString("SESSION_ACTIVITY_STATUS", "")));

        assertTrue(home.statusSwitch.isChecked());
        String self = prefs().getString("AGENT_SELF_HREF", "");
        // The self href stored by the app must point into this backend's sessionActivity
        // collection.
        assertTrue(self, self.startsWith(backend.baseUrl() + "api/v1/assist/sessionActivity/"));
        assertEquals("READY", backendState(self).get("sessionActivityStatus"));
        assertTrue(startedSocketActions().contains("SIC"));
        assertEquals(app.getString(R.string.you_are_ready_now), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noOrAFailedReadyRequestTurnsTheSwitchBack() throws Exception {
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        HomeFragment home = home(screen);
        // performClick toggles the switch at once, before the dialog is answered, so it reads
        // checked here.
        home.statusSwitch.performClick();
        assertTrue(home.statusSwitch.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDismiss).performClick();
        assertFalse(home.statusSwitch.isChecked());

        // An unusable token makes the READY request fail. The switch must then be turned back and
        // SESSION_ACTIVITY_STATUS left unset, which reads as the default empty string.
        prefs().edit().putString("AUTH_TOKEN", "expired").commit();
        home.statusSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(() -> !home.statusSwitch.isChecked());
        assertEquals("", prefs().getString("SESSION_ACTIVITY_STATUS", ""));
    }

    @Test
    public void pauseWithAReasonRecordsItAndTheTimerCountsOn() throws Exception {
        // A READY session is created at the backend before the screen opens, so the next switch
        // click means PAUSE.
        String self = readyByBackend();
        ActivityController<DashboardActivityV1> controller = start(DashboardActivityV1.class);
        DashboardActivityV1 screen = controller.get();
        HomeFragment home = home(screen);
        await(() -> home.breakListFragment != null);
        home.statusSwitch.performClick();
        // Idling lets the fragment transaction that shows the pause sheet run before it is looked
        // up by tag.
        idle();
        PauseReasonDialog sheet = (PauseReasonDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("BreakListFragment");
        RadioGroup reasons = sheet.getView().findViewById(R.id.reason_radio_group);
        assertEquals(AppController.getInstance().pauseReasonList.size(), reasons.getChildCount());
        assertFalse(home.statusSwitch.isChecked());

        // Confirming with no reason chosen only shows the reason_alert toast.
        sheet.getView().findViewById(R.id.pause_reason_confirm_button).performClick();
        assertEquals(app.getString(R.string.reason_alert), ShadowToast.getTextOfLatestToast());
        reasons.getChildAt(1).performClick();
        sheet.getView().findViewById(R.id.pause_reason_confirm_button).performClick();
        assertEquals(app.getString(R.string.break_alert), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(() -> status(screen) instanceof PausedTimerFragment);

        Map<?, ?> activity = backendState(self);
        assertEquals("PAUSE", activity.get("sessionActivityStatus"));
        assertEquals("PAUSE", prefs().getString("SESSION_ACTIVITY_STATUS", ""));
        // The backend stores the chosen reason as that reason's self href.
        assertEquals(AppController.getInstance().pauseReasonList.get(1).links.self.href,
                activity.get("reasonMaster"));
        assertEquals("Tea Break", text(status(screen).getView(), R.id.reason_text));
        // idleFor advances the looper clock by 3.5 seconds, so the timer has ticked to 0:00:03.
        idleFor(3500);
        assertEquals("0:00:03", text(status(screen).getView(), R.id.time_View));
        // The screen is stopped for a real 1.1 seconds and then resumed; reading 0:00:05
        // afterwards shows the timer keeps counting across a stop instead of restarting.
        controller.pause().stop();
        Thread.sleep(1100);
        controller.start().resume();
        idle();
        assertEquals("0:00:05", text(status(screen).getView(), R.id.time_View));

        // Leaving PAUSE asks with ready_alert. Once confirmed, a new READY session is made, so
        // AGENT_SELF_HREF changes from the paused session's href.
        home.statusSwitch.performClick();
        assertEquals(app.getString(R.string.ready_alert), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(() -> status(screen) instanceof DashboardFragment);
        assertTrue(home.statusSwitch.isChecked());
        assertEquals("READY", backendState(prefs().getString("AGENT_SELF_HREF", "")).get("sessionActivityStatus"));
        assertFalse(self.equals(prefs().getString("AGENT_SELF_HREF", "")));
    }

    @Test
    public void pauseSheetCloseTurnsTheSwitchBackOnInBothGenerations() throws Exception {
        readyByBackend();
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        HomeFragment home = home(screen);
        await(() -> home.breakListFragment != null);
        home.statusSwitch.performClick();
        idle();
        // The sheet's close button must undo the switch change and remove the sheet; the older
        // screen is checked the same way with agentSwitch below.
        home.breakListFragment.getView().findViewById(R.id.reason_close).performClick();
        idle();
        assertTrue(home.statusSwitch.isChecked());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("BreakListFragment"));

        DashboardActivity legacy = start(DashboardActivity.class).get();
        await(() -> legacy.breakListFragment != null);
        legacy.agentSwitch.performClick();
        idle();
        assertFalse(legacy.agentSwitch.isChecked());
        legacy.breakListFragment.getView().findViewById(R.id.reason_close).performClick();
        assertTrue(legacy.agentSwitch.isChecked());
    }

    @Test
    public void meetingLinkOpensTheMeetingsUnlessReadyAndRefreshStops() throws Exception {
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        HomeFragment home = home(screen);
        home.meetingLinkButton.performClick();
        // nextStarted consumes the started intent, so later checks see only newer ones.
        assertEquals(MeetingLinkBaseActivity.class.getName(), nextStarted().getComponent().getClassName());

        // While READY, the meeting link starts nothing and shows MeetingAlertMessage instead.
        prefs().edit().putString("SESSION_ACTIVITY_STATUS", "READY").commit();
        home.meetingLinkButton.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.MeetingAlertMessage), latestDialogText());

        // The listener is fetched by reflection and called directly; it must end the refreshing
        // state that was set just before.
        home.swipeRefresh.setRefreshing(true);
        refreshListener(home.swipeRefresh).onRefresh();
        assertFalse(home.swipeRefresh.isRefreshing());
    }

    @Test
    public void bottomNavigationAndTheMoreSheetOpenTheirScreens() throws Exception {
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        screen.findViewById(R.id.nav_calendar).performClick();
        idle();
        // Calendar navigation replaces the content of dashboard_frame_layout.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame_layout)
                instanceof MonthCalendarFragment);
        screen.findViewById(R.id.nav_home).performClick();
        idle();
        // home casts the fragment, so this throws unless the home fragment is back in place.
        home(screen);

        screen.findViewById(R.id.nav_more).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, screen.bottomSheetBehavior.getState());
        screen.findViewById(R.id.tv_profile).performClick();
        assertEquals(UserProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.tv_change_password).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.tv_logout).performClick();
        idle();
        // The logout dialog is found by the tag given by the logout string resource.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.logout))
                instanceof LogoutDialog);
        screen.findViewById(R.id.iv_close).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, screen.bottomSheetBehavior.getState());
    }

    @Test
    public void closingTheMoreSheetKeepsTheScreenUnderIt() throws Exception {
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        HomeFragment home = home(screen);
        screen.findViewById(R.id.nav_more).performClick();
        idle();
        // Back with the more sheet open must only close the sheet: the same home fragment instance
        // stays and the activity does not finish.
        screen.onBackPressed();
        idle();
        assertSame(home, home(screen));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.nav_calendar).performClick();
        idle();
        Fragment calendar = screen.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame_layout);
        screen.findViewById(R.id.nav_more).performClick();
        idle();
        screen.findViewById(R.id.iv_close).performClick();
        idle();
        assertSame(calendar, screen.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame_layout));
        // Closing the sheet with iv_close must also leave the calendar fragment and its selected
        // nav item in place.
        assertEquals(R.id.nav_calendar, screen.binding.navView.getSelectedItemId());
    }

    @Test
    public void whileReadyTheCalendarAndThePasswordScreenAreRefused() throws Exception {
        prefs().edit().putString("SESSION_ACTIVITY_STATUS", "READY").commit();
        DashboardActivityV1 screen = start(DashboardActivityV1.class).get();
        screen.findViewById(R.id.nav_calendar).performClick();
        idle();
        // While READY, calendar navigation is refused with the meeting alert, and the cast in home
        // confirms the home fragment is still shown.
        assertEquals(app.getString(R.string.MeetingAlertMessage), latestDialogText());
        home(screen);
        screen.findViewById(R.id.tv_change_password).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The password screen is not started; a dialog with buttonOk is shown instead.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
    }

    @Test
    public void legacyDashboardGoesReadyThenPausesWithAReason() throws Exception {
        DashboardActivity screen = start(DashboardActivity.class).get();
        await(() -> screen.breakListFragment != null);
        assertTrue(status(screen) instanceof DashboardFragment);
        assertEquals("Hi Asha!", screen.userNameView.getText().toString());
        refreshListener(screen.swipeRefreshLayout).onRefresh();
        // The test waits until the backend has seen exactly two requests ending in /reason, then
        // checks that refreshing has stopped.
        await(() -> backend.requests.stream().filter(r -> r.endsWith("/reason")).count() == 2);
        assertFalse(screen.swipeRefreshLayout.isRefreshing());

        screen.agentSwitch.performClick();
        assertEquals(app.getString(R.string.Idol_to_ready), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(() -> "READY".equals(prefs().getString("SESSION_ACTIVITY_STATUS", "")));
        String self = prefs().getString("AGENT_SELF_HREF", "");
        assertEquals("READY", backendState(self).get("sessionActivityStatus"));
        screen.meetingLinkButton.performClick();
        assertEquals(app.getString(R.string.MeetingAlertMessage), latestDialogText());

        screen.agentSwitch.performClick();
        idle();
        assertFalse(screen.agentSwitch.isChecked());
        RadioGroup reasons = screen.breakListFragment.getView().findViewById(R.id.reason_radio_group);
        // Child 0 is the first reason, which the paused timer shows as its reason text below.
        reasons.getChildAt(0).performClick();
        screen.breakListFragment.getView().findViewById(R.id.pause_reason_confirm_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(() -> status(screen) instanceof PausedTimerFragment);
        assertEquals("PAUSE", backendState(self).get("sessionActivityStatus"));
        assertEquals("Lunch", text(status(screen).getView(), R.id.reason_text));
    }

    @Test
    public void legacySocketAlertsComeOnlyFromTheAppAndShowALostConnection() throws Exception {
        DashboardActivity screen = start(DashboardActivity.class).get();
        app.sendBroadcast(new Intent("SocketAlertBroadcast"));   // as any other app may, with no extras
        idle();
        // A broadcast from outside the app, with no message_state, leaves the alert view hidden.
        assertEquals(View.GONE, screen.socketAlertView.getVisibility());

        // Local broadcasts drive the alert: message_state false shows it and true hides it again.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(
                new Intent("SocketAlertBroadcast").putExtra("message_state", false));
        idle();
        assertEquals(View.VISIBLE, screen.socketAlertView.getVisibility());
        LocalBroadcastManager.getInstance(screen).sendBroadcast(
                new Intent("SocketAlertBroadcast").putExtra("message_state", true));
        idle();
        assertEquals(View.GONE, screen.socketAlertView.getVisibility());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // Shared preferences held by the PrefsManager singleton, the same ones the screens read
        // and write.
        return PrefsManager.getInstance().prefs;
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen) throws Exception {
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // After that, AppStart.connectivity is applied to the running activity, and the looper is
        // idled so tasks posted during setup run before the test goes on.
        AppStart.connectivity(controller.get());
        idle();
        return controller;
    }

    private static HomeFragment home(FragmentActivity screen) {
        // The cast throws if dashboard_frame_layout holds anything other than a HomeFragment, so
        // callers also use this as a check.
        return (HomeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame_layout);
    }

    private static Fragment status(FragmentActivity screen) {
        // The READY, PAUSE or statistics fragment lives in frame_layout, apart from the home
        // content.
        return screen.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** A READY session made at the backend as the app makes it, stored as the app stores it. */
    private String readyByBackend() throws Exception {
        // The same request builder the app uses is sent synchronously, and the reply's status and
        // self href are stored under the keys the screens read.
        SessionActivity ready = ApiClient.apiService.updateAgentStatus(
                NetworkUtils.buildSessionStatusRequest("READY")).execute().body();
        prefs().edit().putString("SESSION_ACTIVITY_STATUS", ready.sessionActivityStatus)
                .putString("AGENT_SELF_HREF", ready.links.self.href).commit();
        return ready.links.self.href;
    }

    private static void call(int id, String status) throws Exception {
        Map<String, Object> body = new java.util.HashMap<>();
        body.put("status", status);
        // Only the status field is sent to interaction id; the reply is not checked.
        ApiClient.apiService.updateInteraction("api/v1/assist/interaction/" + id, body).execute();
    }

    private static Map<?, ?> backendState(String href) throws Exception {
        // The session resource is fetched by its absolute href and read as a plain map, for
        // example sessionActivityStatus and reasonMaster.
        return (Map<?, ?>) ApiClient.apiService.getDynamicUrl(href).execute().body();
    }

    private java.util.List<String> startedSocketActions() {
        java.util.List<String> actions = new java.util.ArrayList<>();
        // Only each started service intent's action is kept, in start order.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private Intent nextStarted() {
        // Each call consumes one started intent, and it returns null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every dialog checked in these tests shows its message in mTextData; a dialog without it
        // makes this throw.
        return ((TextView) dialog.findViewById(R.id.mTextData)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener refreshListener(
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection.
        java.lang.reflect.Field field = layout.getClass().getDeclaredField("mListener");
        field.setAccessible(true);
        return (androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    private static void idle() {
        // Runs every main looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int millis) {
        // Moves the main looper clock forward and runs the tasks that become due, such as timer
        // ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run until the backend's replies have been handled. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep and an idle gives backend replies about ten seconds
        // to be posted and handled. The condition is checked once more after the loop, so a late
        // success still passes.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
