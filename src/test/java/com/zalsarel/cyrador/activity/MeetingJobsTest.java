/*
 * Robolectric tests of the meetings calendar: listing the meetings of a tapped day, opening the
 * schedule form, the date and time pickers' rules, creating and inviting a link, copying and
 * deleting from the details dialog, editing, and rebuilding the week and day pages. logIn gets a
 * token straight from the stub backend over HTTP and stores it where the app reads it. The step
 * helpers drive the UI and re-find the current month page each time, since the pager replaces it
 * on every load. The backend helpers seed and read meetings with raw HttpURLConnection calls
 * carrying the same token, so results can be checked on the server side.
 */
package com.zalsarel.cyrador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.stub.AppStart;
import com.zalsarel.cyrador.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.calendar.meeting.DayCalendarFragment;
import app.calendar.meeting.MonthCalendarFragment;
import app.calendar.meeting.WeekCalendarFragment;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;

/** The meeting jobs (gaps-meetings.md J1-J8) against the backend replacement, logged in as the seeded agent. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    /**
     * No leading slash, because http appends paths directly to backend.baseUrl(); the same path is
     * used for POSTing and for listing meetings.
     */
    private static final String MEETINGS = "api/v1/assist/interactionEndPoint";
    /**
     * JUnit makes a new instance per test, so today is the date when each test starts; day
     * arithmetic such as plusDays(1) is relative to it.
     */
    private final LocalDate today = LocalDate.now();
    private BackendServer backend;
    private Application app;
    /**
     * Null until logIn's token request returns, so http sends that request itself without an
     * Authorization header.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        backend = AppStart.backend();
        app = AppStart.host();
        CommonUtils.selectedCalendarDate = null; // a fresh process: no day picked yet
        // %40 is the form encoding of @; the body doesn't start with {, so http sends it as
        // application/x-www-form-urlencoded.
        token = http("POST", "oauth/token", "username=agent%40cyrador.test&password=Agent%40123&grant_type=password")
                .get("access_token").getAsString();
        PrefsManager.getInstance().prefs.edit().putBoolean("IS_LOGIN", true).putString("AUTH_TOKEN", token).commit();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * With no meetings the screen toasts; offline it swaps the pager for the no-internet view, and
     * once online again it loads the seeded meeting.
     */
    @Test
    public void meetingsScreenLoadsTheListWhenConnectivityIsReported() throws Exception {
        MeetingLinkBaseActivity screen = openMeetings();
        assertEquals("No Meeting Schedule", ShadowToast.getTextOfLatestToast());

        addMeeting(today, today);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppStart.connectivity(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mNoInternetView).getVisibility());
        assertEquals(View.GONE, screen.getViewPager().getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        AppStart.connectivity(screen);
        AppStart.connectivity(screen); // the dashboard's receiver below reports to the same listener
        // month is looked up again on every poll, because the reload replaces the page built
        // before.
        await(() -> month(screen) != null && month(screen).getBinding().eventList.getChildCount() == 1);
        assertEquals(View.VISIBLE, screen.getViewPager().getVisibility());
    }

    /**
     * An empty day shows the empty text; tapping today lists the seeded meeting by name.
     */
    @Test
    public void monthCalendarListsTheMeetingsOfTheTappedDay() throws Exception {
        addMeeting(today, today);
        MeetingLinkBaseActivity screen = openMeetings();
        MonthCalendarFragment month = month(screen);
        YearMonth other = YearMonth.now().plusMonths(1);
        // Month names are compared in the default locale's full form, which is also what the popup
        // and the header show.
        pickMonth(month, other.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()));
        assertEquals(other.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()), month.getBinding().monthText.getText().toString());
        tapDay(month, other.atDay(1));
        assertEquals(View.VISIBLE, month.getBinding().emptyText.getVisibility());

        tapDay(month, today);
        await(() -> month.getBinding().eventList.getChildCount() == 1);
        assertEquals(View.GONE, month.getBinding().emptyText.getVisibility());
        assertEquals("Loan review", ((TextView) month.getBinding().eventList.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    /**
     * Yesterday starts nothing, so schedule returns null and a toast explains why; tomorrow opens
     * the form with that ISO date as an extra.
     */
    @Test
    public void scheduleOpensTheFormForTodayOrLaterOnly() throws Exception {
        MeetingLinkBaseActivity screen = openMeetings();
        assertEquals(null, schedule(screen, today.minusDays(1)));
        assertEquals("Please Select Current or Future Date to schedule Meeting!!", ShadowToast.getTextOfLatestToast());
        Intent form = schedule(screen, today.plusDays(1));
        assertEquals(MeetingLinkActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(today.plusDays(1).toString(), form.getStringExtra("MEETING_FROM_DATE_UPDTAE"));
    }

    /**
     * Start times in the past are refused; a start fills the end 30 minutes later; ends under 10
     * minutes are refused; the stored end matches the app's own formatting.
     */
    @Test
    public void createdLinkFollowsThePickersRulesAndIsStored() throws Exception {
        MeetingLinkActivity form = openForm(today);
        pick(form, R.id.mValidFromClick, today, 0, 0);
        // Midnight of today is already past, so the start is refused.
        assertEquals("Please Select Future Time", ShadowToast.getTextOfLatestToast());
        LocalDate day = today.plusDays(2);
        pick(form, R.id.mValidFromClick, day, 10, 0);
        String shown = CommonUtils.getInstance().toDisplayDate(day.toString());
        // A 10:00 start fills the end with 10:30 AM on the same day.
        assertEquals(shown + " | 10:30 AM", ((TextView) form.findViewById(R.id.mValidToText)).getText().toString());
        // 10:05 is only 5 minutes after the 10:00 start, under the 10-minute minimum.
        pick(form, R.id.mValidToClick, day, 10, 5);
        assertEquals("Meeting Duration should be atleast 10 min", ShadowToast.getTextOfLatestToast());
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // the device's language has no say in the same day's end time
        try {
            pick(form, R.id.mValidToClick, day, 11, 0);
        } finally {
            // Locale.setDefault is JVM-wide, so the original is restored even if pick fails.
            Locale.setDefault(english);
        }
        createLink(form);

        // This is the only meeting the test creates, so it is the first one listed.
        JsonObject stored = meetings().get(0).getAsJsonObject();
        assertEquals(((TextView) form.findViewById(R.id.mLink)).getText().toString(), stored.get("link").getAsString());
        assertEquals(CommonUtils.getInstance().formatDateString(day + " 11:00 AM"), stored.get("toDate").getAsString());
    }

    /**
     * A short phone number is refused with a field error; a valid one sends the invite, closes the
     * form, and the meetings screen opened earlier reloads to one meeting.
     */
    @Test
    public void inviteIsSentAndTheListReloads() throws Exception {
        MeetingLinkBaseActivity screen = openMeetings();
        MeetingLinkActivity form = openForm(today.plusDays(1));
        createLink(form);
        ((EditText) form.findViewById(R.id.editTextPhone)).setText("98765");
        // 98765 has five digits; the expected error is the app's own string resource.
        form.findViewById(R.id.mInvitePhone).performClick();
        assertEquals(form.getString(R.string.error_phone_no), ((EditText) form.findViewById(R.id.editTextPhone)).getError().toString());
        ((EditText) form.findViewById(R.id.editTextPhone)).setText("9876543210");
        form.findViewById(R.id.mInvitePhone).performClick();
        await(form::isFinishing);
        assertEquals("Meeting Invite Link has been sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", meetings().get(0).getAsJsonObject().get("mobileNumber").getAsString());
        // The screen opened before the form is what reloads, so it is the one polled.
        await(() -> month(screen) != null && month(screen).getInteractionListCopy().size() == 1);
    }

    /**
     * Copy puts the stored link on the clipboard; delete, once confirmed, empties both the list
     * and the backend; back then closes the screen.
     */
    @Test
    public void detailsCopyTheLinkAndDeleteTheMeeting() throws Exception {
        addMeeting(today, today);
        MeetingLinkBaseActivity screen = openMeetings();
        View dialog = openDetails(screen, today);
        dialog.findViewById(R.id.mCopyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(meetings().get(0).getAsJsonObject().get("link").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.findViewById(R.id.mDeleteMeeting).performClick();
        // buttonOk belongs to the confirmation dialog opened by the delete tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        await(() -> month(screen) != null && month(screen).getInteractionListCopy().isEmpty());
        assertEquals(0, meetings().size());

        screen.findViewById(R.id.mBack).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * The meeting spans tomorrow to the day after; an agenda-only edit must keep the end on the
     * day after at 11:00 AM.
     */
    @Test
    public void editUpdatesTheMeetingKeepingItsEndDay() throws Exception {
        addMeeting(today.plusDays(1), today.plusDays(2));
        MeetingLinkBaseActivity screen = openMeetings();
        View editButton = openDetails(screen, today.plusDays(1)).findViewById(R.id.mEditMeeting);
        assertEquals(View.VISIBLE, editButton.getVisibility());
        editButton.performClick();
        // The edit button starts the form through the application, so its intent is read there.
        Intent edit = shadowOf(app).getNextStartedActivity();
        MeetingLinkActivity form = Robolectric.buildActivity(MeetingLinkActivity.class, edit).setup().get();
        // The form is usable only once products have loaded into the spinner.
        await(() -> ((Spinner) form.findViewById(R.id.mProductSpinnerList)).getAdapter() != null);
        ((EditText) form.findViewById(R.id.mAgendaText)).setText("New documents");
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("lead@example.com");
        form.findViewById(R.id.mMeetingUpdate).performClick();
        await(form::isFinishing);

        JsonObject stored = meetings().get(0).getAsJsonObject();
        assertEquals("New documents", stored.get("agenda").getAsString());
        assertEquals(CommonUtils.getInstance().formatDateString(today.plusDays(2) + " 11:00 AM"), stored.get("toDate").getAsString());
    }

    @Test
    public void weekAndDayPagesAreBuiltFromTheirClasses() throws Exception {
        MeetingLinkBaseActivity screen = openMeetings();
        // Adding the pages by class with null arguments, as the system does when restoring, shows
        // they build without arguments passed in; commitNow makes them findable at once.
        screen.getSupportFragmentManager().beginTransaction() // as the system rebuilds them after a rotation
                .add(android.R.id.content, WeekCalendarFragment.class, null, "week")
                .add(android.R.id.content, DayCalendarFragment.class, null, "day").commitNow();
        WeekCalendarFragment week = (WeekCalendarFragment) screen.getSupportFragmentManager().findFragmentByTag("week");
        DayCalendarFragment day = (DayCalendarFragment) screen.getSupportFragmentManager().findFragmentByTag("day");
        assertTrue(week.isAdded() && day.isAdded());
        assertTrue(week.getView().isShown() && week.getBinding().calendar.isShown());
        assertTrue(day.getView().isShown() && day.getBinding().list.isShown());
    }

    // ---- the steps ----

    private MeetingLinkBaseActivity openMeetings() throws Exception {
        // The connectivity report is what starts the meeting load; the month page exists only
        // after it.
        MeetingLinkBaseActivity screen = Robolectric.buildActivity(MeetingLinkBaseActivity.class).setup().get();
        AppStart.connectivity(screen);
        await(() -> month(screen) != null);
        return screen;
    }

    /** The month page showing now (the pager makes a new one on every load). */
    private static MonthCalendarFragment month(MeetingLinkBaseActivity screen) {
        // Keeps the last match, skipping pages being removed or without a view, so a page left
        // over from an earlier load is not returned.
        MonthCalendarFragment found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MonthCalendarFragment && f.isAdded() && !f.isRemoving() && f.getView() != null) {
                found = (MonthCalendarFragment) f;
            }
        }
        return found;
    }

    private static void pickMonth(MonthCalendarFragment month, String name) {
        // The menu icon opens a popup whose content is a ListView of month names.
        month.getBinding().menuIcon.performClick();
        ListView list = (ListView) shadowOf(month.requireActivity().getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                // The item view is built from the adapter only to pass the click; position and id
                // are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    private static void tapDay(MonthCalendarFragment month, LocalDate day) throws Exception {
        // Scrolls first so the target month's cells are bound before they are searched.
        month.getBinding().calendar.scrollToMonth(YearMonth.from(day));
        idle();
        View text = find(month.getBinding().calendar, String.valueOf(day.getDayOfMonth()));
        ((View) text.getParent()).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first exFiveDayText view showing text, or null.
     */
    private static View find(View view, String text) {
        if (view.getId() == R.id.exFiveDayText && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the day and the schedule button; the form it opens, or null. */
    private Intent schedule(MeetingLinkBaseActivity screen, LocalDate day) throws Exception {
        tapDay(month(screen), day);
        screen.findViewById(R.id.mMoveListener).performClick();
        // Null when the tap started nothing, as for a past day.
        return shadowOf(app).getNextStartedActivity();
    }

    private MeetingLinkActivity openForm(LocalDate day) throws Exception {
        Intent intent = schedule(openMeetings(), day);
        MeetingLinkActivity form = Robolectric.buildActivity(MeetingLinkActivity.class, intent).setup().get();
        // Waits for the products to load into the spinner, since the form needs them before it is
        // filled.
        await(() -> ((Spinner) form.findViewById(R.id.mProductSpinnerList)).getAdapter() != null);
        return form;
    }

    /** Opens the date picker from the view, sets the day, then the time in the time picker. */
    private static void pick(MeetingLinkActivity form, int id, LocalDate day, int hour, int minute) {
        form.findViewById(id).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0, so June (6) is passed as 5.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each pick changes the end field, so idling after both dialogs lets any toast or text
        // update land before the caller checks.
        idle();
    }

    private void createLink(MeetingLinkActivity form) throws Exception {
        ((EditText) form.findViewById(R.id.mNameText)).setText("Loan review");
        ((EditText) form.findViewById(R.id.mAgendaText)).setText("Documents");
        // On the form, mCopyLink creates the link; the wait ends when the link field shows it.
        form.findViewById(R.id.mCopyLink).performClick();
        await(() -> ((TextView) form.findViewById(R.id.mLink)).getText().length() > 0);
    }

    /** Taps the day, then its first meeting: the details dialog's view. */
    private static View openDetails(MeetingLinkBaseActivity screen, LocalDate day) throws Exception {
        MonthCalendarFragment month = month(screen);
        tapDay(month, day);
        await(() -> month.getBinding().eventList.getChildCount() > 0);
        month.getBinding().eventList.getChildAt(0).performClick();
        idle();
        // The details dialog is found by its fragment tag, and its root view is returned so
        // callers can reach its buttons.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MeetingSelectDialog")).getView();
    }

    // ---- the backend ----

    private void addMeeting(LocalDate from, LocalDate to) throws Exception {
        JsonObject body = new JsonObject();
        // Uses the id of the first product the backend lists, so seeding needs at least one
        // product.
        body.addProperty("productId", http("GET", "api/v1/assist/product", null).getAsJsonObject("_embedded")
                .getAsJsonArray("product").get(0).getAsJsonObject().get("id").getAsString());
        // Dates are built as ISO day plus 10:00 AM and passed through the app's own formatter, so
        // they match what the app itself sends.
        body.addProperty("fromDate", CommonUtils.getInstance().formatDateString(from + " 10:00 AM"));
        body.addProperty("toDate", CommonUtils.getInstance().formatDateString(to + " 11:00 AM"));
        body.addProperty("duration", 30);
        body.addProperty("name", "Loan review");
        body.addProperty("agenda", "Documents");
        // The reply is parsed but not used; http throws if the POST fails.
        http("POST", MEETINGS, body.toString());
    }

    private JsonArray meetings() throws Exception {
        // Assumes the list comes in a HAL-style _embedded object.
        return http("GET", MEETINGS, null).getAsJsonObject("_embedded").getAsJsonArray("interactionEndPoint");
    }

    private JsonObject http(String method, String path, String body) throws Exception {
        // Requests go straight to the stub server, bypassing the app's client, so seeding and
        // reading do not depend on app state.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // A body starting with { is sent as JSON; any other body is sent as form-encoded.
            connection.setRequestProperty("Content-Type", body.startsWith("{")
                    ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException on an error status, so a refused request fails the
        // test here; every reply is expected to be a JSON object.
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static void idle() {
        // Advances the simulated clock by 400 ms and runs the tasks that fall due; there is no
        // real sleep, so replies from network threads may not have arrived yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Runs the main looper (replies from the backend arrive there) until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms real sleep and 100 ms of looper time: about 6 s of waiting and
        // up to 30 s of simulated clock, so timers also run while polling.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
