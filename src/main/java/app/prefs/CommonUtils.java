package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.IncomingCallUi;
import com.zalsarel.cyrador.activity.LoginActivity;
import com.zalsarel.cyrador.service.HeadsUpNotificationService;
import com.zalsarel.cyrador.service.LiveCallService;
import com.zalsarel.cyrador.service.ScreenShareService;
import com.zalsarel.cyrador.socket.PubnubSocketService;
import com.zalsarel.cyrador.utils.AppController;

import app.callback.ObjectCallback;
import app.viewtype.ViewType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: toasts and dialogs, input filters, date and time text, the call and session
 * state, logout and the local log. The session helpers are the senders of the PubnubSocketService
 * actions "SLE", "SIC", "USIC", "USLE" and "USSFC". Anything that needs a Context takes it as an
 * argument or uses AppController.appContext, so a fresh new CommonUtils() works as well as the
 * singleton.
 */
public class CommonUtils {
    public static final String TAG = "CommonUtils_Cyrador";

    /** HTTP status that BaseActivity.onSessionResult treats as an expired session. */
    public static final int SESSION_EXPIRED = 401;
    public static final String CALL_CHANNEL_ID = "Kent_Call_Channel";
    public static final String CALL_CHANNEL_NAME = "Kent Call Channel";
    public static final int CURRENT_POSITION = 0;
    /** The meeting list starts MeetingLinkActivity with this code and reloads on its result. */
    public static final int SESSION_REQUEST_CODE = 1001;
    public static final int meetingRequestCode = SESSION_REQUEST_CODE;
    public static final int REQ_MEETING_LINK = 1002;
    public static final int PICK_IMAGE_REQUEST = 1003;

    public static CommonUtils instance;

    public static ViewType viewType = ViewType.GRIDVIEW;
    /** Its toString() is the ISO yyyy-MM-dd date that DateComparator parses. */
    public static LocalDate selectedDate = LocalDate.now();
    public static int currentTabIndex = 0;
    public static boolean isScreenSharing = false;
    public static int meetingMode = 0;
    public static int meetingLinkCount = 0;
    public static String meetingLinkId;
    public static String meetingLinkUrl;
    public static LocalDate selectedCalendarDate;
    public static String selectedCalendarSlot;
    public static String selectedMonthTitle;

    /** The customer's last sign of life in the call: PubNub signals, camera events, reconnection. */
    public long lastHeartbeatTime;
    /** Set when the incoming call was accepted or rejected, so IncomingCallUi does not ring again. */
    public boolean callHandled;
    public boolean customerLeft;
    public boolean callActive;
    public boolean callScreenActive;
    public boolean disposeScreenActive;
    public Activity currentActivity;
    /** Dismissed by dismissProgress when it is showing. */
    public Dialog progressDialog;

    public CommonUtils() {
    }

    public static synchronized CommonUtils getInstance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    // region Messages

    /**
     * Shows a long toast. It is posted to the main thread when called from another thread (PubNub
     * callbacks), and a null context falls back to the application context.
     */
    public static void showToast(Context context, String message) {
        final Context target = context != null ? context.getApplicationContext() : AppController.appContext;
        if (target == null || message == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(target, message, Toast.LENGTH_LONG).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public void showError(Context context, String message) {
        showToast(context, message);
    }

    /** Callers pass only an application context, which can show no snackbar, so it is a toast. */
    public void showSnackbar(Context context, String message) {
        showToast(context, message);
    }

    public void showCustomerLeftMessage(Context context, String message) {
        showToast(context, message);
    }

    // endregion

    // region Dialogs

    /** One-button dialog; OK only closes it. */
    public void showAlert(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_logout_message, null, false);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        ((TextView) view.findViewById(R.id.mTextData)).setText(message);
        TextView buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setText(R.string.ok);
        buttonOk.setOnClickListener(new AlertDismissListener(dialog));
        showDialog(dialog);
    }

    /** One-button dialog that cannot be cancelled; OK reports TRUE. */
    public void showAlertDialog(Activity activity, String message, ObjectCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_logout_message, null, false);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) view.findViewById(R.id.mTextData)).setText(message);
        TextView buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setText(R.string.ok);
        buttonOk.setOnClickListener(new AlertAcceptOnceListener(dialog, callback));
        showDialog(dialog);
    }

    public void showMessageDialog(Activity activity, String message, ObjectCallback callback) {
        showAlertDialog(activity, message, callback);
    }

    /** Yes/No dialog; Yes reports TRUE, No reports FALSE. */
    public void showConfirmDialog(Activity activity, String message, ObjectCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = inflateConfirmView(activity, message, activity.getString(R.string.yes), activity.getString(R.string.no));
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.buttonOk).setOnClickListener(new AlertAcceptDismissListener(dialog, callback));
        view.findViewById(R.id.buttonDismiss).setOnClickListener(new AlertRejectDismissListener(dialog, callback));
        showDialog(dialog);
    }

    /** Same as the Yes/No dialog, with the caller's button texts. */
    public void showConfirmDialog(Context context, String message, String yes, String no, ObjectCallback callback) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        View view = inflateConfirmView(context, message, yes, no);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.buttonOk).setOnClickListener(new DialogAcceptListener(dialog, callback));
        view.findViewById(R.id.buttonDismiss).setOnClickListener(new DialogRejectListener(dialog, callback));
        showDialog(dialog);
    }

    public void dismissProgress(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private View inflateConfirmView(Context context, String message, String yes, String no) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_dialog_meeting_delete, null, false);
        ((TextView) view.findViewById(R.id.mTextData)).setText(message);
        // The name line of this layout belongs to the delete dialog only.
        view.findViewById(R.id.mName).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.buttonOk)).setText(yes);
        ((TextView) view.findViewById(R.id.buttonDismiss)).setText(no);
        return view;
    }

    private void showDialog(Dialog dialog) {
        try {
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog: " + e.getMessage());
        }
    }

    // endregion

    // region Input and small helpers

    /** Strips spaces and limits the length of a text field. */
    public InputFilter[] lengthFilter(int maxLength) {
        return new InputFilter[]{SpaceStrippingFilter.instance, new InputFilter.LengthFilter(maxLength)};
    }

    public InputFilter[] lengthFilters(int maxLength) {
        return lengthFilter(maxLength);
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public int dpToPx(int dp, Context context) {
        Context source = context != null ? context : AppController.appContext;
        float density = source != null ? source.getResources().getDisplayMetrics().density
                : android.content.res.Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** Upper-cases the first letter of each word and lower-cases the rest: "aNNa maRIE" gives "Anna Marie". */
    public String capitalizeName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(name.length());
        boolean wordStart = true;
        for (char c : name.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else if (wordStart) {
                builder.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    public String formatName(String name) {
        return capitalizeName(name);
    }

    public String pad(int value) {
        return String.format(Locale.ROOT, "%02d", value);
    }

    // endregion

    // region Dates and times

    private static final String ISO_DATE = "yyyy-MM-dd";
    private static final String TIME_12 = "hh:mm a";
    private static final String DISPLAY_DATE = "d-MMM-yyyy";
    /** Date-times sent to the server: fixed width, year first, in UTC. */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final Pattern ISO_PREFIX = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern DISPLAY_PATTERN = Pattern.compile("^(\\d{1,2})-([A-Za-z]{3})-(\\d{4})$");
    private static final Pattern TIME_PATTERN = Pattern.compile("^(\\d{1,2}):(\\d{2})(?::\\d{2})?\\s*([AaPp][Mm])?$");
    private static final Pattern ZONE_SUFFIX = Pattern.compile("(Z|[+-]\\d{2}:?\\d{2})$");

    public String getTodayDate() {
        return new SimpleDateFormat(ISO_DATE, Locale.ENGLISH).format(new Date());
    }

    public String getCurrentDate() {
        return getTodayDate();
    }

    public String getCurrentTime() {
        return new SimpleDateFormat(TIME_12, Locale.ENGLISH).format(new Date());
    }

    /** Now plus 30 minutes, the length new meetings are sent with. */
    public String getEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 30);
        return new SimpleDateFormat(TIME_12, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Any date text the screens hold ("5-Mar-2024", "2024-3-5", "2024-03-05T10:00:00", a server
     * date-time with zone) as "yyyy-MM-dd". A date-time with a zone is taken in this device's zone;
     * one without is taken as written. Unreadable text is returned unchanged ("" for null).
     */
    public String formatDate(String text) {
        if (text == null) {
            return "";
        }
        String value = text.trim();
        Matcher display = DISPLAY_PATTERN.matcher(value);
        if (display.matches()) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(DISPLAY_DATE, Locale.ENGLISH);
                parser.setLenient(false);
                return new SimpleDateFormat(ISO_DATE, Locale.ENGLISH).format(parser.parse(value));
            } catch (ParseException e) {
                return value;
            }
        }
        if (ZONE_SUFFIX.matcher(value).find() && value.contains("T")) {
            Date instant = parseServerDateTime(value);
            if (instant != null) {
                return new SimpleDateFormat(ISO_DATE, Locale.ENGLISH).format(instant);
            }
        }
        Matcher iso = ISO_PREFIX.matcher(value);
        if (iso.find()) {
            return String.format(Locale.ROOT, "%s-%02d-%02d", iso.group(1),
                    Integer.parseInt(iso.group(2)), Integer.parseInt(iso.group(3)));
        }
        return value;
    }

    public String normalizeDate(String text) {
        return formatDate(text);
    }

    /** "2024-03-05" as "5-Mar-2024", the look of the date picker's text. */
    public String toDisplayDate(String isoDate) {
        String iso = formatDate(isoDate);
        try {
            SimpleDateFormat parser = new SimpleDateFormat(ISO_DATE, Locale.ENGLISH);
            parser.setLenient(false);
            return new SimpleDateFormat(DISPLAY_DATE, Locale.ENGLISH).format(parser.parse(iso));
        } catch (ParseException e) {
            return isoDate;
        }
    }

    /**
     * A server date-time (UTC unless it names its zone) as the same moment in India Standard
     * Time, "yyyy-MM-dd'T'HH:mm:ss", which formatDate reduces to the IST date.
     */
    public String formatIst(String serverDateTime) throws ParseException {
        Date instant = parseServerDateTime(serverDateTime);
        if (instant == null) {
            throw new ParseException("Unparseable date: " + serverDateTime, 0);
        }
        SimpleDateFormat ist = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        ist.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return ist.format(instant);
    }

    /**
     * A time ("10:30 AM", "15:05 PM") as "hh:mm a". A date-time keeps its date and is returned as
     * given: the meeting screens store it as the sort key that formatIst reads.
     */
    public String formatTime(String text) {
        if (text != null && ISO_PREFIX.matcher(text.trim()).find()) {
            return text.trim();
        }
        return getTimeFormat12(text);
    }

    /**
     * A time ("10:30 AM", "15:05 PM") or a server date-time as "hh:mm a". Unreadable text is
     * returned unchanged ("" for null).
     */
    public String getTimeFormat12(String text) {
        if (text == null) {
            return "";
        }
        String value = text.trim();
        SimpleDateFormat output = new SimpleDateFormat(TIME_12, Locale.ENGLISH);
        int[] time = parseTime(value);
        if (time != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, time[0]);
            calendar.set(Calendar.MINUTE, time[1]);
            return output.format(calendar.getTime());
        }
        if (value.contains("T") && ZONE_SUFFIX.matcher(value).find()) {
            Date instant = parseServerDateTime(value);
            if (instant != null) {
                return output.format(instant);
            }
        }
        Date local = parseLocalDateTime(value.replace('T', ' '));
        return local != null ? output.format(local) : value;
    }

    public String getTimeFormatted(String text) {
        return getTimeFormat12(text);
    }

    /**
     * "<date> <time>" as the pickers build it ("2024-3-5 15:05 PM", "2024-03-05 03:05 PM") as a
     * Date; now when the text is null or unreadable.
     */
    public Date convertToDate(String dateTime) {
        Date date = parseLocalDateTime(dateTime);
        return date != null ? date : new Date();
    }

    public Date parseDate(String dateTime) {
        return convertToDate(dateTime);
    }

    /** "<date> <time>" as the server's UTC "yyyy-MM-dd'T'HH:mm:ss'Z'"; null when unreadable. */
    public String formatDateString(String dateTime) {
        Date date = parseLocalDateTime(dateTime);
        if (date == null) {
            return null;
        }
        SimpleDateFormat output = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH);
        output.setTimeZone(TimeZone.getTimeZone("UTC"));
        return output.format(date);
    }

    /**
     * hour:minute plus addMinutes, on the scale of the hour given: an hour above 12 is a 24-hour
     * hour and stays one ("15:05" + 30 gives "15:35 PM"); otherwise it is a 12-hour hour read with
     * amPm ("11:45" AM + 30 gives "12:15 PM").
     */
    public String addCustomTime(int hour, int minute, int addMinutes, String amPm) {
        int hour24;
        if (hour > 12) {
            hour24 = hour;
        } else {
            boolean pm = amPm != null && amPm.trim().equalsIgnoreCase("PM");
            hour24 = (hour % 12) + (pm ? 12 : 0);
        }
        int total = ((hour24 * 60 + minute + addMinutes) % (24 * 60) + 24 * 60) % (24 * 60);
        int newHour24 = total / 60;
        int newMinute = total % 60;
        String suffix = newHour24 >= 12 ? "PM" : "AM";
        int shownHour;
        if (hour > 12) {
            shownHour = newHour24;
        } else {
            shownHour = newHour24 % 12 == 0 ? 12 : newHour24 % 12;
        }
        return pad(shownHour) + ":" + pad(newMinute) + " " + suffix;
    }

    /** {hour0to23, minute} of "h:mm", "hh:mm a" or "HH:mm a"; an hour above 12 ignores the suffix. */
    private static int[] parseTime(String text) {
        Matcher matcher = TIME_PATTERN.matcher(text.trim());
        if (!matcher.matches()) {
            return null;
        }
        int hour = Integer.parseInt(matcher.group(1));
        int minute = Integer.parseInt(matcher.group(2));
        String suffix = matcher.group(3);
        if (hour > 23 || minute > 59) {
            return null;
        }
        if (suffix != null && hour <= 12) {
            hour = (hour % 12) + (suffix.equalsIgnoreCase("PM") ? 12 : 0);
        }
        return new int[]{hour, minute};
    }

    /** "<yyyy-M-d> <time>" in this device's zone, or null. */
    private static Date parseLocalDateTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String value = dateTime.trim();
        Matcher date = ISO_PREFIX.matcher(value);
        if (!date.find()) {
            return null;
        }
        String rest = value.substring(date.end()).trim();
        int[] time = rest.isEmpty() ? new int[]{0, 0} : parseTime(rest);
        if (time == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        try {
            calendar.set(Integer.parseInt(date.group(1)), Integer.parseInt(date.group(2)) - 1,
                    Integer.parseInt(date.group(3)), time[0], time[1], 0);
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** An ISO date-time; UTC unless it carries "Z" or an offset. Null when unreadable. */
    private static Date parseServerDateTime(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim().replace(' ', 'T');
        String[] patterns = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm"};
        for (String pattern : patterns) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.ENGLISH);
            parser.setLenient(false);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return parser.parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // endregion

    // region Session and call state

    /** Sends one action to PubnubSocketService (see its onStartCommand). */
    public void sendSocketAction(String action) {
        Context context = AppController.appContext;
        if (context == null) {
            return;
        }
        try {
            Intent socketIntent = new Intent(context, PubnubSocketService.class);
            socketIntent.setAction(action);
            context.startService(socketIntent);
        } catch (Exception e) {
            Log.e(TAG, "sendSocketAction " + action + ": " + e.getMessage());
        }
    }

    /**
     * After login: subscribes the logout and incoming-call channels and starts the 30 s status
     * poll that keeps them in step with READY/PAUSE.
     */
    public void init() {
        sendSocketAction("SLE");
    }

    public void initialize() {
        init();
    }

    /** A splash start with a stored login resumes the same subscriptions. */
    public void resumeSession() {
        init();
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /** READY: incoming calls are received again. */
    public void onAgentReady() {
        sendSocketAction("SIC");
    }

    public void onSessionReady() {
        onAgentReady();
    }

    /** PAUSE: no incoming calls. */
    public void resetAgentState() {
        sendSocketAction("USIC");
    }

    /** The phone is idle again (or a phone call ended during a video call): calls come in again. */
    public void connectCall() {
        onAgentReady();
    }

    /** A phone call rings or is taken before any video call: no incoming video calls meanwhile. */
    public void endPreCall() {
        resetAgentState();
    }

    /** IncomingCallUi shown or hidden; AppController reads IS_INCOMING_CALL when the customer leaves. */
    public void setCallScreenVisible(boolean visible) {
        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        if (prefs != null) {
            prefs.edit().putBoolean("IS_INCOMING_CALL", visible).apply();
        }
    }

    public void setCallScreenActive(boolean active) {
        this.callScreenActive = active;
    }

    public void setDisposeScreenActive(boolean active) {
        this.disposeScreenActive = active;
    }

    /** The call screen opens: a call is in progress and no earlier customer-left mark applies. */
    public void prepareCallScreen() {
        this.callActive = true;
        this.customerLeft = false;
    }

    /** The call is over: leaves the call's signal channel. */
    public void clearCallState() {
        this.callActive = false;
        sendSocketAction("USSFC");
    }

    public void resetCallState() {
        clearCallState();
    }

    /** The agent is no longer on a call: clears the on-call flags and the call's channel. */
    public void endAgentCall() {
        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        if (prefs != null) {
            prefs.edit().putBoolean("AGENT_ON_CALL", false).putString("CALL_TYPE", "PRECALL").apply();
        }
        clearCallState();
    }

    /** The customer dropped the call while it was ringing. */
    public void OnCallEnded() {
        endAgentCall();
    }

    /** Stops the services a live call keeps running. */
    public void releaseCallResources() {
        Context context = AppController.appContext;
        if (context == null) {
            return;
        }
        try {
            context.stopService(new Intent(context, LiveCallService.class));
            context.stopService(new Intent(context, ScreenShareService.class));
        } catch (Exception e) {
            Log.e(TAG, "releaseCallResources: " + e.getMessage());
        }
    }

    /**
     * Stops the ringing: the heads-up service (whose onDestroy stops the ringtone), the system
     * dialogs, IS_CALL_ONRING and a showing IncomingCallUi, which is marked handled so that it
     * does not ring again when it closes.
     */
    public void stopRinging() {
        Context context = AppController.appContext;
        if (context != null) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                context.stopService(new Intent(context, HeadsUpNotificationService.class));
            } catch (Exception e) {
                Log.e(TAG, "stopRinging: " + e.getMessage());
            }
        }
        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        if (prefs != null) {
            prefs.edit().putBoolean("IS_CALL_ONRING", false).apply();
        }
        final Activity activity = currentActivity;
        if (activity instanceof IncomingCallUi && !activity.isFinishing()) {
            callHandled = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /** Accepting the call failed: stop ringing and leave the call's channel. */
    public void clearIncomingCall() {
        stopRinging();
        sendSocketAction("USSFC");
    }

    /** After the prefs are cleared at logout: call flags and CALL_TYPE back to their start and the socket service stopped. */
    public void clearCallSession() {
        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        if (prefs != null) {
            prefs.edit().putString("CALL_TYPE", "PRECALL").apply();
        }
        callHandled = false;
        customerLeft = false;
        callActive = false;
        callScreenActive = false;
        disposeScreenActive = false;
        isScreenSharing = false;
        viewType = ViewType.GRIDVIEW;
        meetingMode = 0;
        meetingLinkCount = 0;
        meetingLinkId = null;
        meetingLinkUrl = null;
        sendSocketAction("USLE");
    }

    // endregion

    // region Logout

    /**
     * Ends the session on the device: opens the login screen in a new task (with key=value as an
     * extra when key is not null, e.g. "message_logout"="CALL_KILL"), clears the main prefs (not
     * the login ones) and stops the socket service.
     */
    public void logout(String key, String value) {
        Context context = AppController.appContext;
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            if (key != null) {
                intent.putExtra(key, value);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (PrefsManager.getInstance().prefs != null) {
            PrefsManager.getInstance().clearPrefs();
        }
        clearCallSession();
    }

    // endregion

    // region Local log

    /** Logs the line and appends it, with the time, to agent_log.txt in the app's files. */
    public void writeLog(String line) {
        Log.d(TAG, String.valueOf(line));
        Context context = AppController.appContext;
        if (context == null) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        synchronized (CommonUtils.class) {
            try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "agent_log.txt"), true)) {
                writer.write(stamp + " " + line + "\n");
            } catch (IOException e) {
                Log.e(TAG, "writeLog: " + e.getMessage());
            }
        }
    }

    // endregion
}
