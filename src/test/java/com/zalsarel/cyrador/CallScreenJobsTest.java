/*
 * Robolectric tests drive the call screen activity against the stub backend from AppStart, from
 * its start extras to the end of the call. Each test creates a call on the backend, opens the
 * screen with Robolectric and waits with until. until alternately runs the main looper's clock and
 * sleeps, so work posted by network and media threads reaches the main thread. The other sides of
 * a call are separate conferences opened by join in the same room. setUp resets shared static
 * flags, preferences and the login token; tearDown leaves every joined conference, destroys every
 * opened screen, drains the looper and only then stops the backend.
 */
package com.zalsarel.cyrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pubnub.api.models.consumer.pubsub.BasePubSubResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.CameraScreenActivity;
import com.zalsarel.cyrador.activity.DashboardActivityV1;
import com.zalsarel.cyrador.service.FloatingViewService;
import com.zalsarel.cyrador.service.LiveCallService;
import com.zalsarel.cyrador.stub.AppStart;
import com.zalsarel.cyrador.stub.BackendServer;
import com.zalsarel.cyrador.utils.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.calendar.meeting.CustomerInfoDialog;
import app.customerinfo.CustomerInfoAdapter;
import app.customerinfo.CustomerInfoAdapter.CustomerInfoViewHolder;
import app.invite.InviteDialog;
import app.model.AuthToken;
import app.model.Field;
import app.net.ApiClient;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.pubnub.PubnubSubscribeCallback;
import app.ui.multiselect.MultiSelectDialog;
import app.viewtype.ViewType;
import common.util.NetworkUtils;
import io.antmedia.webrtcandroidframework.IWebRTCListener;
import io.antmedia.webrtcandroidframework.apprtc.ConferenceManager;

/**
 * The call screen's jobs, from the extras the answer paths start it with, on the replacements. The
 * call screen's packages are instrumented so that their clock (System.currentTimeMillis) is the
 * looper's, as on a device: the heartbeat and stream checks measure time with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.zalsarel.cyrador.activity", "app.pubnub"})
public class CallScreenJobsTest {
    // Stub server started by AppStart. Tests read the interaction, customer, invitation and
    // participant records it holds, plus its request and interaction logs, and tearDown stops it
    // after everything else is shut down.
    private BackendServer backend;
    // The host application from AppStart: the context for every intent, broadcast and system
    // service here, and the shadow whose queues of started activities and services the assertions
    // read.
    private Application app;
    // Every controller built by open, kept so tearDown can finish each screen's lifecycle even
    // when a test fails midway.
    private final List<ActivityController<CameraScreenActivity>> screens = new ArrayList<>();
    // Conferences opened by join; tearDown leaves each one before destroying the screens.
    private final List<ConferenceManager> customers = new ArrayList<>();
    // Started-service intents already taken off the application's queue. getNextStartedService
    // hands each intent out once, so started keeps them here, and a second check in the same test
    // still finds a service started earlier.
    private final List<Intent> services = new ArrayList<>();

    // Statics and preferences outlive a test in the same JVM, so each one is reset here before the
    // agent logs in. The token, name and business unit are then stored under the preference keys
    // exactly as spelled, for the requests that follow.
    @Before
    public void setUp() throws Exception {
        backend = AppStart.backend();
        app = AppStart.host();
        // Frames wait for the clock like everything else (the pulsator animates without end).
        ShadowChoreographer.setPaused(true);
        // A fresh process: no call state (or progress dialog) left from an earlier test's screen.
        CommonUtils.instance = null;
        // The default layout; the slot assertions on the grid's name labels assume it, and the
        // layout test leaves FOCUSVIEW behind.
        CommonUtils.viewType = ViewType.GRIDVIEW;
        CommonUtils.isScreenSharing = false;
        // Drops what earlier tests stored, such as CUSTOMER_ID, the landing page details and
        // IS_ON_HOLD.
        PrefsManager.getInstance().clearPrefs();
        // execute() runs the login synchronously against the stub. If it fails, body() is null and
        // the next statement throws, failing the test before any screen opens.
        AuthToken token = ApiClient.apiService.login(
                NetworkUtils.buildLoginRequest("agent@cyrador.test", "Agent@123")).execute().body();
        PrefsManager.getInstance().prefs.edit().putString("AUTH_TOKEN", token.accessToken)
                .putString("UER_NAME", token.name).putString("BUSINES_UNIT_UID", token.businessUnitUid).commit();
    }

    // Order matters: the joined conferences are left first, then each screen is driven through
    // pause, stop and destroy. The looper is then drained, so tasks posted by those steps run
    // while the backend is still up.
    @After
    public void tearDown() {
        for (ConferenceManager customer : customers) {
            customer.leaveFromConference();
        }
        for (ActivityController<CameraScreenActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /** A call the agent took (113, as the answer paths do) and the extras they start the screen with. */
    private Intent call(int callId) throws Exception {
        // The stub creates a ringing interaction and returns its record; channelName,
        // customerInfoId and interactionUUID are read from it below.
        JsonObject call = backend.addInteraction(callId);
        HashMap<String, Object> accept = new HashMap<>();
        accept.put("status", "ACCEPTED");
        // Accepted with the logged-in agent's token. The response is not checked here; later
        // assertions read the status back from the stub.
        ApiClient.apiService.updateInteraction("/api/v1/assist/interaction/" + callId, accept).execute();
        // The customer information tests read this id back to find the record the form updates on
        // the stub.
        PrefsManager.getInstance().prefs.edit().putInt("CUSTOMER_ID", call.get("customerInfoId").getAsInt()).commit();
        // A video call with room, media websocket, call id and interaction UUID all given, so the
        // screen need not accept the call itself. Compare the test that opens it with only
        // call_id.
        return new Intent(app, CameraScreenActivity.class)
                .putExtra("room_id", call.get("channelName").getAsString())
                .putExtra("server_url", "wss://media-origin.example:5443/WebRTCAppEE/websocket")
                .putExtra("call_id", callId)
                .putExtra("interactionUUID", call.get("interactionUUID").getAsString())
                .putExtra("isAudioCall", false);
    }

    // setup() takes the activity through create, start and resume until it is visible. The
    // controller is recorded for tearDown and the live activity is returned, so its fields can be
    // read directly.
    private CameraScreenActivity open(Intent intent) {
        ActivityController<CameraScreenActivity> screen = Robolectric.buildActivity(CameraScreenActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen of an answered call, once it publishes the agent's stream in the call's room. */
    private CameraScreenActivity answer(int callId) throws Exception {
        CameraScreenActivity screen = open(call(callId));
        // Waits on the screen's publishing flag, so every test that answers begins with a live
        // call.
        until(() -> screen.publishing);
        return screen;
    }

    /** The customer's (or a participant's) side: its own conference in the same room. */
    private ConferenceManager join(String room, String streamId) {
        // Every listener method of the other side answers null. Its events are ignored, and the
        // test watches the screen instead.
        IWebRTCListener quiet = (IWebRTCListener) Proxy.newProxyInstance(IWebRTCListener.class.getClassLoader(),
                new Class<?>[]{IWebRTCListener.class}, (proxy, method, args) -> null);
        // Only the room and the stream id matter here. The screen shows the text after the stream
        // id's underscore as the person's name: a stream customer-Android1_X shows X.
        ConferenceManager customer = new ConferenceManager(app, quiet, null, "", room, null, null, streamId,
                null, "", null, null);
        // Joining is asynchronous and the screen learns of the new stream later, which is why
        // tests wait with until after join.
        customer.joinTheConference();
        customers.add(customer);
        return customer;
    }

    /** Runs the main looper (with its clock) until done, for what other threads hand it. */
    private static void until(BooleanSupplier done) {
        // At most 1000 rounds, each advancing the paused looper clock by 10 ms and sleeping 10 ms
        // of real time so other threads can hand work over; that is about 10 s of looper time in
        // all. Example: a condition that turns true after 300 rounds has let the screen's clock
        // move 3 s. The final assertion fails the test if the condition never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test rather than looping on.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    // Advances the looper clock by whole seconds at once and runs every task that falls due,
    // without sleeping. The timer tests use it to jump past the stream and heartbeat timeouts.
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Reads the status from the stub's copy of the interaction, so it reflects the updates the
    // screen has sent.
    private String status(int callId) {
        return backend.interaction(callId).get("status").getAsString();
    }

    // Moves every newly started service intent into services, then matches on both component class
    // and action. Objects.equals lets a null action match a service started without one, as the
    // floating button is.
    private boolean started(Class<?> service, String action) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(intent);
        }
        return services.stream().anyMatch(intent -> intent.getComponent().getClassName().equals(service.getName())
                && java.util.Objects.equals(action, intent.getAction()));
    }

    /** The call is torn down (115 DISPOSED) and the dashboard opens on the dispose sheet. */
    private void assertDisposedBy(String who, CameraScreenActivity screen) {
        // Waits for the stub to record DISPOSED before taking the next started activity, which
        // must be the dashboard. The queue hands each start out once, so a later screen's
        // dashboard is checked on its own.
        until(() -> "DISPOSED".equals(status(screen.callId)));
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivityV1.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(who, dashboard.getStringExtra("REASON_FROM"));
        assertEquals(screen.callId, dashboard.getIntExtra("call_id", 0));
        assertNull(screen.conferenceManager);
        assertTrue(started(LiveCallService.class, "ACTION_STOP_FOREGROUND_SERVICE"));
    }

    private static CustomerInfoViewHolder row(RecyclerView list, int position) {
        // Scrolls the row into view and waits until the list has laid it out, since layout runs on
        // the looper. The holder returned is the view bound to that position now, and a later
        // scroll may rebind it to another row.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (CustomerInfoViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static void touch(View view) {
        // A lone ACTION_UP at 0,0 with event time 0. It is sent before a programmatic selection or
        // click, so the view has been touched first, as by a user.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A finger down at 0,0, moved to x,y and lifted there. */
    private static void drag(View view, float x, float y) {
        // All three events share time 0. With no movement the sequence is a tap, while a move to
        // another point is a drag. idle(1) then runs what the touch posted to the looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    // The agent's stream id is posted to the interaction. The waiting layout and pulsator run
    // until a customer stream arrives, then go, and the customer's name is shown in the first
    // slot.
    @Test
    public void openJoinsTheRoomPostsTheStreamIdAndPulsesUntilSomeoneJoins() throws Exception {
        CameraScreenActivity screen = answer(7);
        until(() -> backend.interaction(7).has("streamId"));
        assertEquals(screen.savedLabel, backend.interaction(7).get("streamId").getAsString());
        // The saved label starts with agent-Android and ends in an underscore and a name, the same
        // shape as the stream ids join uses.
        assertTrue(screen.savedLabel.startsWith("agent-Android") && screen.savedLabel.endsWith("_Asha"));
        assertEquals(View.VISIBLE, screen.firstViewLayout.getVisibility());

        join("room-7", "customer-Android1_Ravi");
        // Checked right after join: the customer's arrival reaches the screen asynchronously, so
        // the pulsator is still running.
        assertTrue(screen.pulsatorView.isStarted());
        until(() -> screen.firstViewLayout.getVisibility() == View.GONE);
        assertFalse(screen.pulsatorView.isStarted());
        assertEquals("Ravi", screen.rendererName1.getText().toString());
    }

    // Three starts are tried. With call_id only, the screen accepts the call and fetches the room
    // itself. With no call_id at all, it only shows a toast and never joins. With a call already
    // accepted by another agent, the accept is refused and the screen finishes.
    @Test
    public void withoutRoomIdTheCallIsAcceptedFirstAndCallIdZeroOnlyTellsSo() throws Exception {
        JsonObject ringing = backend.addInteraction(9);
        CameraScreenActivity screen = open(new Intent(app, CameraScreenActivity.class).putExtra("call_id", 9));
        until(() -> screen.publishing);
        assertEquals("ACCEPTED", status(9));
        assertEquals("room-9", screen.roomId);
        assertEquals(ringing.get("interactionUUID").getAsString(), screen.interactionUuid);
        assertEquals(ringing.get("customerInfoId").getAsInt(), PrefsManager.getInstance().prefs.getInt("CUSTOMER_ID", 0));

        CameraScreenActivity none = open(new Intent(app, CameraScreenActivity.class));
        assertEquals("Call id is 0. you can end call.", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time pass without a conference being created.
        idle(2);
        assertNull(none.conferenceManager);

        // A call another agent took: 113 is refused and the screen closes.
        backend.addInteraction(10);
        HashMap<String, Object> other = new HashMap<>();
        other.put("status", "ACCEPTED");
        // The agent's token is put aside and the admin's is used for the ACCEPTED update. The
        // agent's token is then restored, so the screen opens as the agent and finds the call
        // taken.
        String agent = PrefsManager.getInstance().prefs.getString("AUTH_TOKEN", "");
        PrefsManager.getInstance().prefs.edit().putString("AUTH_TOKEN", ApiClient.apiService.login(
                NetworkUtils.buildLoginRequest("admin@cyrador.test", "Admin@123")).execute().body().accessToken).commit();
        ApiClient.apiService.updateInteraction("/api/v1/assist/interaction/10", other).execute();
        PrefsManager.getInstance().prefs.edit().putString("AUTH_TOKEN", agent).commit();
        CameraScreenActivity taken = open(new Intent(app, CameraScreenActivity.class).putExtra("call_id", 10));
        until(taken::isFinishing);
        assertNull(taken.conferenceManager);
    }

    // Five other sides fill the five slots in join order, shown in both the grid and the brand
    // view. Media changes show overlays on the customer's slot, and leaving frees only that slot.
    @Test
    public void participantsFillTheNextSlotShowTheirMediaAndFreeItOnLeaving() throws Exception {
        CameraScreenActivity screen = answer(11);
        ConferenceManager ravi = join("room-11", "customer-Android1_Ravi");
        for (String name : new String[]{"Mira", "Noor", "Omar", "Pia"}) {
            join("room-11", "participant-Android2_" + name);
        }
        // Keys are slot numbers from 1. The customer holds slot 1, as the containsKey check after
        // leaving shows.
        until(() -> screen.participantIdMap.size() == 5);
        TextView[] grid = {screen.rendererName1, screen.rendererName2, screen.rendererName3, screen.rendererName4,
                screen.rendererName5};
        // The brand view's name labels are numbered 2 to 6 for the same five slots.
        TextView[] brand = {screen.brandNameText2, screen.brandNameText3, screen.brandNameText4,
                screen.brandNameText5, screen.brandNameText6};
        String[] names = {"Ravi", "Mira", "Noor", "Omar", "Pia"};
        for (int slot = 0; slot < 5; slot++) {
            assertEquals(names[slot], grid[slot].getText().toString());
            assertEquals(names[slot], brand[slot].getText().toString());
        }

        // Disabling the customer's mic and camera shows slot 1's mic and video-off overlays in the
        // grid, and the mic icon on its brand label. Re-enabling audio alone hides the mic
        // overlay.
        ravi.disableAudio();
        ravi.disableVideo();
        until(() -> screen.micImage1.getVisibility() == View.VISIBLE && screen.videoHideLayout1.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.brandMicImage2.getVisibility());
        ravi.enableAudio();
        until(() -> screen.micImage1.getVisibility() == View.GONE);

        // Leaving hides slot 1 and removes its key. The next slot stays shown, so slots are not
        // shifted up.
        ravi.leaveFromConference();
        until(() -> screen.rendererLayout1.getVisibility() == View.GONE);
        assertFalse(screen.participantIdMap.containsKey(1));
        assertEquals(View.VISIBLE, screen.rendererLayout2.getVisibility());
    }

    // The popup menu's listener is called with the item directly, as a tap on it would call it.
    // Switching view clears participantIdMap at once and the screen joins again, so the customer
    // reappears in the new layout's second renderer. The focus choice is kept in the static
    // CommonUtils.viewType.
    @Test
    public void layoutMenuSwitchesTheViewAndRejoins() throws Exception {
        CameraScreenActivity screen = answer(12);
        ConferenceManager ravi = join("room-12", "customer-Android1_Ravi");
        until(() -> screen.participantIdMap.size() == 1);

        screen.moreLayout.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_brand));
        assertEquals(View.VISIBLE, screen.brandViewLayout.getVisibility());
        assertEquals(View.GONE, screen.gridViewLayout.getVisibility());
        assertTrue(screen.participantIdMap.isEmpty());
        until(() -> screen.rendererLayout2Brand.getVisibility() == View.VISIBLE);
        assertEquals("Ravi", screen.brandNameText2.getText().toString());

        screen.moreLayout.performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_focus));
        until(() -> screen.focusRendererLayout2.getVisibility() == View.VISIBLE);
        assertEquals(ViewType.FOCUSVIEW, CommonUtils.viewType);
        assertEquals("Ravi", screen.focusNameText2.getText().toString());

        // Leaving while in focus view hides the focused renderer and leaves no entries behind.
        ravi.leaveFromConference();
        until(() -> screen.focusRendererLayout2.getVisibility() == View.GONE);
        assertTrue(screen.participantIdMap.isEmpty());
    }

    // Before publishing, a mic tap is refused with a toast. Once live, each toggle flips the
    // publisher track, its icon, the publisher overlay and a preference. The preference values
    // checked are the exact strings the screen writes.
    @Test
    public void micAndCameraToggleWithTheirIconsOverlaysAndPrefsOnlyWhilePublishing() throws Exception {
        CameraScreenActivity screen = open(call(13));
        screen.muteUnmuteLayout.performClick();
        assertEquals("You can't perform this action right now.", ShadowToast.getTextOfLatestToast());
        until(() -> screen.publishing);

        screen.muteUnmuteLayout.performClick();
        assertFalse(screen.conferenceManager.isPublisherAudioOn());
        assertEquals(R.drawable.ic_mic_toggle, shadowOf(screen.speakerIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.publisherMicImage.getVisibility());
        assertEquals("UNMUTE", PrefsManager.getInstance().prefs.getString("AGENT_MIC_MUTE_UNMUTE", ""));

        screen.stopVideoLayout.performClick();
        assertFalse(screen.conferenceManager.isPublisherVideoOn());
        assertEquals(R.drawable.ic_camera_toggle, shadowOf(screen.stopVideoImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.publisherVideoHideLayout.getVisibility());
        // With the camera off, renderer 6 is hidden and switching cameras is refused with the
        // video-off message.
        assertEquals(View.GONE, screen.playViewRenderer6.getVisibility());
        assertEquals("DISABLE", PrefsManager.getInstance().prefs.getString("AGENT_CAMERA_ENABLE_DISABLE", ""));
        screen.switchCameraIcon.performClick();
        assertEquals(screen.getString(R.string.action_not_done_due_to_video_off), ShadowToast.getTextOfLatestToast());

        // Both toggles are turned back on. A camera switch now goes through, and its message
        // reaches the stub's interaction log.
        screen.stopVideoLayout.performClick();
        screen.muteUnmuteLayout.performClick();
        assertTrue(screen.conferenceManager.isPublisherVideoOn() && screen.conferenceManager.isPublisherAudioOn());
        assertEquals(R.drawable.ic_unmuted_mike, shadowOf(screen.speakerIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.playViewRenderer6.getVisibility());
        screen.switchCameraIcon.performClick();
        String switched = screen.getString(R.string.call_switch_video);
        until(() -> backend.interactionLog().stream().anyMatch(line -> line.toString().contains(switched)));
    }

    // Rows by adapter position: 0 name, 1 dropdown, 2 multi-select, 3 date, 4 remarks, 5 email, 6
    // phone. The first update is rejected because the mandatory name is empty. The second is
    // rejected because the phone is short, even though another row was edited after it. The third
    // is stored.
    @Test
    public void customerInformationIsFilledInAndStored() throws Exception {
        CameraScreenActivity screen = answer(14);
        screen.moreInfoLayout.performClick();
        until(() -> screen.customerInfoFragment != null && screen.customerInfoFragment.customerList != null);
        CustomerInfoDialog info = screen.customerInfoFragment;
        RecyclerView list = info.customerList;

        // The space typed in the email is dropped. The mandatory name is still empty: nothing is
        // sent.
        row(list, 5).inputField.setText("ravi @example.com");
        row(list, 6).inputField.setText("9876543210");
        info.updateButton.performClick();
        assertEquals(screen.getString(R.string.mandatory_field), ShadowToast.getTextOfLatestToast());

        row(list, 0).inputField.setText("Ravi Kumar");
        CustomerInfoViewHolder category = row(list, 1);
        // The dropdown is touched first, then selected. The selection comes back through the
        // looper, so the row's stored value is awaited.
        touch(category.dropdown);
        category.dropdown.setSelection(2);
        until(() -> info.customerInfoAdapter.items.get(1).jsonValue != null);
        CustomerInfoViewHolder interests = row(list, 2);
        touch(interests.multiSpinner);
        interests.multiSpinner.performClick();
        // The multi-select dialog is reached through its static field. Its first choice is
        // checked, unchecked and checked again before OK.
        RecyclerView choices = MultiSelectDialog.dialog.findViewById(R.id.recyclerMultiSelection);
        until(() -> choices.findViewHolderForAdapterPosition(0) != null);
        View check = choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkSpinnerItem);
        check.performClick();
        check.performClick();
        // Unchecking the only choice clears the values shown.
        assertEquals("", interests.multiSpinner.getText().toString());
        check.performClick();
        MultiSelectDialog.dialog.findViewById(R.id.tvOK).performClick();
        CustomerInfoViewHolder followUp = row(list, 3);
        followUp.inputField.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> followUp.inputField.getText().length() > 0);
        // A short phone stays wrong when another row is edited after it.
        row(list, 6).inputField.setText("98765");
        row(list, 4).inputField.setText("Wants a callback");
        info.updateButton.performClick();
        assertEquals(screen.getString(R.string.phone_validation), ShadowToast.getTextOfLatestToast());
        row(list, 6).inputField.setText("9876543210");
        info.updateButton.performClick();

        // The id that call() stored, read back to fetch the stub's customer record.
        int customerId = PrefsManager.getInstance().prefs.getInt("CUSTOMER_ID", 0);
        until(() -> screen.getString(R.string.customer_info_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = backend.customer(customerId);
        assertEquals("Ravi Kumar", stored.get("customerName").getAsString());
        assertEquals("ravi@example.com", stored.get("email").getAsString());
        // The entered values are not written to the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Ravi Kumar") || log.msg.contains("98765")));
        // customField is a string holding JSON. Parsing and printing it again removes spacing
        // differences before the substring checks, and the message shows the whole text on
        // failure.
        String custom = JsonParser.parseString(stored.get("customField").getAsString()).toString();
        assertTrue(custom, custom.contains("{\"support\":\"Support\"}") && custom.contains("{\"creditCard\":\"Credit Card\"}")
                && custom.contains("followUpDate") && custom.contains("{\"remarks\":\"Wants a callback\"}"));
    }

    // Only the mandatory name is entered; the empty email and phone do not block the update.
    @Test
    public void customerInformationIsStoredWithTheOptionalEmailAndPhoneLeftEmpty() throws Exception {
        CameraScreenActivity screen = answer(32);
        screen.moreInfoLayout.performClick();
        until(() -> screen.customerInfoFragment != null && screen.customerInfoFragment.customerList != null);
        CustomerInfoDialog info = screen.customerInfoFragment;
        row(info.customerList, 0).inputField.setText("Meena Iyer");
        info.updateButton.performClick();

        until(() -> screen.getString(R.string.customer_info_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = backend.customer(PrefsManager.getInstance().prefs.getInt("CUSTOMER_ID", 0));
        assertEquals("Meena Iyer", stored.get("customerName").getAsString());
    }

    // In landscape, each bound row with a visible text input is checked after every scroll: it
    // must show its own item's value and label, be typeable unless it is a Date, and use the
    // number input class only for Number fields. Rows whose text input is hidden are skipped. The
    // email and phone are prefilled from preferences, and the name stays empty.
    @Test
    @Config(qualifiers = "land")
    public void prefilledRowsShowTheirOwnValuesWhileTheFormScrolls() throws Exception {
        PrefsManager.getInstance().prefs.edit().putString("landingPageDetailEmail", "ravi@example.com")
                .putString("landingPageDetailPhone", "9876543210").commit();
        CameraScreenActivity screen = answer(30);
        screen.moreInfoLayout.performClick();
        until(() -> screen.customerInfoFragment != null && screen.customerInfoFragment.customerList != null);
        CustomerInfoAdapter adapter = screen.customerInfoFragment.customerInfoAdapter;
        RecyclerView list = screen.customerInfoFragment.customerList;
        // Three rows fit on a landscape screen: scrolling binds a row's view to other rows.
        for (int position : new int[]{6, 0, 3, 6, 1, 5, 0, 6, 2, 0}) {
            row(list, position);
            for (int c = 0; c < list.getChildCount(); c++) {
                CustomerInfoViewHolder shown = (CustomerInfoViewHolder) list.getChildViewHolder(list.getChildAt(c));
                // The item is looked up by the holder's current adapter position, so a view left
                // holding another row's text would fail here.
                Field field = adapter.items.get(shown.getAdapterPosition());
                if (shown.inputField.getVisibility() == View.VISIBLE) {
                    assertEquals(field.getFieldNameValue(), shown.inputField.getText().toString());
                    assertEquals(field.getFieldLabel(), String.valueOf(shown.inputLayout.getHint()));
                    assertEquals(!field.getFieldType().equals("Date"), shown.inputField.isFocusableInTouchMode());
                    assertEquals(field.getFieldType().equals("Number") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT,
                            shown.inputField.getInputType() & InputType.TYPE_MASK_CLASS);
                }
            }
        }
        assertEquals("", adapter.items.get(0).getFieldNameValue());
        assertEquals("ravi@example.com", adapter.items.get(5).getFieldNameValue());
        assertEquals("9876543210", adapter.items.get(6).getFieldNameValue());
    }

    // An edit to a prefilled name is kept in the item. Rebinding the row after scrolling therefore
    // shows the edit, not the preference's value.
    @Test
    @Config(qualifiers = "land")
    public void anEditedPrefilledNameStaysWhenItsRowIsShownAgain() throws Exception {
        PrefsManager.getInstance().prefs.edit().putString("landingPageDetailName", "Ravi Kumar").commit();
        CameraScreenActivity screen = answer(31);
        screen.moreInfoLayout.performClick();
        until(() -> screen.customerInfoFragment != null && screen.customerInfoFragment.customerList != null);
        RecyclerView list = screen.customerInfoFragment.customerList;
        row(list, 0).inputField.setText("Ravi K");
        // Three rows fit on a landscape screen: scrolling binds the name's row to a view again.
        for (int position : new int[]{5, 0, 3, 5, 1, 4}) {
            row(list, position);
        }
        assertEquals("Ravi K", row(list, 0).inputField.getText().toString());
    }

    // The invite dialog's link is copied to the clipboard and a five-digit mobile number is
    // refused. An offline tap only shows the no-internet message, and the online tap posts the
    // invite with the link. A participant event then shows the waiting banner, and Admit updates
    // that participant on the stub.
    @Test
    public void inviteSendsTheLinkAndTheWaitingParticipantIsAdmitted() throws Exception {
        CameraScreenActivity screen = answer(15);
        screen.inviteLayout.performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof InviteDialog);
        InviteDialog invite = (InviteDialog) ShadowDialog.getLatestDialog();
        String link = invite.linkText.getText().toString();
        assertTrue(link.contains("/join/"));
        // Opening the dialog has started the pubsub socket service with the action SIL.
        assertTrue(started(com.zalsarel.cyrador.socket.PubnubSocketService.class, "SIL"));

        invite.copyIcon.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.mobileInput.setText("98765");
        invite.mobileInviteButton.performClick();
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        invite.mobileInput.setText("9876543210");
        // Offline, the tap only says so; back online, the next tap sends.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network is saved for restoring. With no network active, the app sees itself
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        invite.mobileInviteButton.performClick();
        assertEquals(screen.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        invite.mobileInviteButton.performClick();
        until(() -> "Invite Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The stub keeps invitations by the dialog's invite mode; the first invite carries the
        // number and the link.
        JsonObject sent = backend.invitation(invite.inviteMode).getAsJsonArray("invites").get(0).getAsJsonObject();
        assertEquals("9876543210", sent.get("participantMobNumber").getAsString());
        assertEquals(link, sent.get("invitationUrl").getAsString());

        // A participant event with id 55, delivered through the app controller. The banner built
        // from it is found by its Admit button's id once that button exists.
        AppController.getInstance().broadcastParticipantEvent("{\"id\":55,\"participantName\":\"Mira\"}");
        until(() -> screen.findViewById(R.id.btnAdmit) != null);
        TextView title = screen.findViewById(R.id.txt_title);
        assertEquals("Mira " + screen.getString(R.string.waiting_message), title.getText().toString());
        screen.findViewById(R.id.btnAdmit).performClick();
        until(() -> backend.participant(55) != null);
        assertEquals("SUCCESSFUL_MEETING_JOIN", backend.participant(55).get("participantStatus").getAsString());
    }

    // The business unit is switched after the call is live, and the click still uses the new unit.
    // For a unit with no fields, a toast says so and no dialog is made.
    @Test
    public void customerInformationOfABusinessUnitWithoutFieldsSaysSo() throws Exception {
        CameraScreenActivity screen = answer(23);
        PrefsManager.getInstance().prefs.edit().putString("BUSINES_UNIT_UID", "BU-none").commit();
        screen.moreInfoLayout.performClick();
        until(() -> screen.getString(R.string.no_data_available).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(screen.customerInfoFragment);
    }

    // Sharing needs two results in turn: the overlay permission screen, answered OK, then the
    // capture request, answered OK with an empty Intent. Sharing then runs as a second conference
    // whose stream id the stub records. The screen goes picture-in-picture with its footer hidden,
    // and the floating button and the share service are started.
    @Test
    public void screenShareJoinsASecondConferenceEntersPipAndTheFloatingButtonStopsIt() throws Exception {
        CameraScreenActivity screen = answer(16);
        screen.shareScreenLayout.performClick();
        Intent overlay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        shadowOf(screen).receiveResult(overlay, Activity.RESULT_OK, null);
        until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        until(() -> CommonUtils.isScreenSharing);
        assertTrue(screen.screenShareConference.isJoined());
        assertTrue(screen.isInPictureInPictureMode());
        assertEquals(View.GONE, screen.footerLayout.getVisibility());
        assertTrue(started(FloatingViewService.class, null));
        assertTrue(started(com.zalsarel.cyrador.service.ScreenShareService.class, "ACTION_START_FOREGROUND_SERVICE"));
        until(() -> screen.screenShareId.equals(backend.interaction(16).get("streamId").getAsString()));

        // A FloatingViewService created here; the gestures below go to its floating view.
        FloatingViewService floating = Robolectric.buildService(FloatingViewService.class).create().get();
        View widget = floating.floatingView.findViewById(R.id.ll_lyout);
        // A tap with no movement sends the screen to the background and a second tap brings it
        // back. A drag to 120,80 is not a tap and changes nothing.
        drag(widget, 0, 0); // a tap
        assertTrue(screen.inBackground);
        drag(widget, 0, 0);
        assertFalse(screen.inBackground);
        drag(widget, 120, 80);
        assertFalse(screen.inBackground);
        // Stop share ends the second conference, clears the static flag and restores the share
        // button.
        floating.floatingView.findViewById(R.id.stopShare).performClick();
        until(() -> screen.screenShareConference == null);
        assertFalse(CommonUtils.isScreenSharing);
        assertEquals("Share", screen.shareScreenText.getText().toString());
        assertTrue(screen.shareScreenLayout.isEnabled());
    }

    // Two ways out: the end button's confirm dialog, and back with its alert's positive button.
    // Both dispose with the reason AGENT. After the first, the pubsub socket service has also been
    // started with the action USCEE.
    @Test
    public void agentEndsTheCallByTheEndButtonOrBack() throws Exception {
        CameraScreenActivity screen = answer(17);
        screen.callEndButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertDisposedBy("AGENT", screen);
        assertTrue(started(com.zalsarel.cyrador.socket.PubnubSocketService.class, "USCEE"));

        // A second call in the same test. Its dashboard is the next started activity, since the
        // first one was already taken off the queue.
        CameraScreenActivity second = answer(18);
        second.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertDisposedBy("AGENT", second);
    }

    // The local call_end_event broadcast ends the call as the customer's, with its toast, and the
    // dispose is reported as CUSTOMER.
    @Test
    public void customerEndsTheCall() throws Exception {
        CameraScreenActivity screen = answer(19);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("call_end_event"));
        until(() -> screen.callEnded);
        assertEquals("Call end by customer.", ShadowToast.getTextOfLatestToast());
        assertDisposedBy("CUSTOMER", screen);
    }

    // Worked timing: after 5 s of looper clock with no customer stream, the screen shows its
    // reconnecting text. After 11 s more, 16 s in all, it has sent the drop event for the
    // interaction, ended the call and opened the dashboard.
    @Test
    public void noCustomerStreamInTheFirstSecondsSendsTheDropEvent() throws Exception {
        CameraScreenActivity screen = answer(20);
        idle(5);
        assertTrue(screen.connectingText.getText().toString().startsWith("No stream exist to play! Reconnecting.. "));
        idle(11);
        until(screen::isFinishing);
        assertTrue(backend.requests.contains("GET /api/v1/assist/interaction/drop/event?interactionUid="
                + screen.interactionUuid));
        assertTrue(screen.callEnded);
        assertEquals(DashboardActivityV1.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // The customer's side sends a signal on customer-21 every 5 s, eight times. The looper clock
    // is then at 40 s, 5 s after the last signal, and the call is still up. Another 26 s makes 31
    // s of silence, and by then the watchdog has ended the call as the customer's.
    @Test
    public void heartbeatWatchdogEndsTheCallWhenTheCustomersSignalsStop() throws Exception {
        CameraScreenActivity screen = answer(21);
        join("room-21", "customer-Android1_Ravi");
        // A callback built here with null and fed signals directly instead of from the network.
        PubnubSubscribeCallback pubnub = new PubnubSubscribeCallback(null);
        for (int i = 0; i < 8; i++) {
            pubnub.signal(null, new PNSignalResult(BasePubSubResult.builder().channel("customer-21").build(),
                    new JsonPrimitive("alive")));
            idle(5);
        }
        assertFalse(screen.callEnded);
        idle(26);
        assertTrue(screen.callEnded);
        assertEquals("Customer has left call.", ShadowToast.getTextOfLatestToast());
        assertDisposedBy("CUSTOMER", screen);
    }

    // Each interruption is tried while the customer is connected, once the live-call service has
    // been started in the foreground.
    @Test
    public void interruptionsPauseAndResumeTheCall() throws Exception {
        CameraScreenActivity screen = answer(22);
        join("room-22", "customer-Android1_Ravi");
        until(() -> started(LiveCallService.class, "ACTION_START_FOREGROUND_SERVICE"));

        // An audio-call request from the customer's side only warns that the customer's connection
        // is weak.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("request_audio_call"));
        until(() -> "Customer's Connection is weak.".equals(ShadowToast.getTextOfLatestToast()));

        // A ringing phone puts the call on hold: the flag is stored, both publisher tracks go off
        // and the first brand renderer is hidden. A mic tap then leaves audio off. The idle state
        // brings both tracks and the renderer back.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        until(() -> PrefsManager.getInstance().prefs.getBoolean("IS_ON_HOLD", false));
        assertFalse(screen.conferenceManager.isPublisherAudioOn() || screen.conferenceManager.isPublisherVideoOn());
        assertEquals(View.GONE, screen.brandRenderer1.getVisibility());
        screen.muteUnmuteLayout.performClick();
        assertFalse(screen.conferenceManager.isPublisherAudioOn());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        until(() -> screen.conferenceManager.isPublisherAudioOn() && screen.conferenceManager.isPublisherVideoOn());
        assertEquals(View.VISIBLE, screen.brandRenderer1.getVisibility());

        // Screen off turns the publisher video off, and screen on turns it back on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        until(() -> !screen.conferenceManager.isPublisherVideoOn());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        until(() -> screen.conferenceManager.isPublisherVideoOn());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // AppStart.connectivity hands the change to the screen. Offline shows the no-internet
        // error. Back online hides it, clears the participants at once and fills them again as the
        // screen rejoins, and the reconnect message reaches the interaction log.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppStart.connectivity(screen);
        assertEquals(View.VISIBLE, screen.errorText.getVisibility());
        assertEquals(screen.getString(R.string.no_internet), screen.errorText.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppStart.connectivity(screen);
        assertEquals(View.GONE, screen.errorText.getVisibility());
        assertTrue(screen.participantIdMap.isEmpty());
        until(() -> screen.participantIdMap.size() == 1);

        until(() -> backend.interactionLog().stream().anyMatch(line -> line.toString().contains("Internet Connected Again")));
    }
}
