package common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;

import app.model.Field;
import app.prefs.CallbackClickListener;
import app.prefs.PermissionRequestListener;
import app.prefs.SessionCallback;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network state, the runtime permission flow, and the request bodies the screens send.
 */
public final class NetworkUtils {
    /** Request code of every permission request made here; onRequestPermissionsResult answers only it. */
    public static final int PERMISSION_REQUEST_CODE = 1240;

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        Context source = context != null ? context : AppController.appContext;
        if (source == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) source.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "2G", "3G", "4G" or "5G" for the connected network; "" when none or another kind. */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "";
        }
    }

    /**
     * True when every permission is granted. Otherwise the missing ones are requested and false is
     * returned; the answer comes back through onRequestPermissionsResult.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        if (activity == null || permissions == null) {
            return false;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(activity, missing.toArray(new String[0]));
        return false;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * All granted: callback.onCancel(). Some denied: a dialog; when the system would explain the
     * permissions its OK asks again, otherwise OK reports callback.onConfirm().
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, SessionCallback callback) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissions == null || grantResults == null || grantResults.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean explain = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.permissions_denied)
                .setCancelable(false);
        if (explain) {
            builder.setPositiveButton(R.string.ok, new PermissionRequestListener(activity, denied));
        } else {
            builder.setPositiveButton(R.string.ok, new CallbackClickListener(callback));
        }
        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    /** The date as text in the pattern, in the zone tzId (this device's zone when null). */
    public static String formatDate(Date date, String pattern, String tzId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (tzId != null) {
            format.setTimeZone(TimeZone.getTimeZone(tzId));
        }
        return format.format(date);
    }

    /** The seven days of the week, starting with the locale's first day. */
    public static DayOfWeek[] prepareWeek() {
        DayOfWeek first = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        DayOfWeek[] days = new DayOfWeek[7];
        for (int i = 0; i < days.length; i++) {
            days[i] = first.plus(i);
        }
        return days;
    }

    /** Password-grant login form. */
    public static HashMap<String, String> buildLoginRequest(String userId, String password) {
        HashMap<String, String> body = new HashMap<>();
        body.put("username", userId);
        body.put("password", password);
        body.put("grant_type", "password");
        return body;
    }

    /** A line for the interaction's log; interactionPath is "/api/v1/assist/interaction/{callId}". */
    public static HashMap<String, Object> buildLogRequest(String message, String interactionPath) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("interaction", interactionPath);
        body.put("logData", message);
        return body;
    }

    /** The agent's session status, e.g. "READY". */
    public static HashMap<String, Object> buildSessionStatusRequest(String status) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("sessionActivityStatus", status);
        return body;
    }

    /** Closes the interaction when the agent gave no dispose reason in time. */
    public static HashMap<String, Object> buildAutoDisposeRequest() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("agentRemark", "");
        body.put("status", "AUTO_DISPOSED");
        return body;
    }

    /**
     * Customer fields: default fields as top-level keys, the others as one JSON array sent as text
     * under "customField" (a chosen dropdown value as its own object, plain fields as
     * {fieldName: value}).
     */
    public static HashMap<String, Object> buildCustomerInfoRequest(ArrayList<Field> fields) {
        HashMap<String, Object> body = new HashMap<>();
        JSONArray customFields = new JSONArray();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    if (Boolean.TRUE.equals(field.getIsDefault())) {
                        body.put(field.getFieldName(), field.getFieldNameValue());
                    } else if ("dropDown".equals(field.getFieldType())
                            || "multipleDropdown".equals(field.getFieldType())) {
                        boolean chosen = "dropDown".equals(field.getFieldType()) || Boolean.TRUE.equals(field.isSelected);
                        if (chosen && field.jsonValue != null) {
                            customFields.put(new JSONObject(field.jsonValue.toString()));
                        }
                    } else {
                        customFields.put(new JSONObject().put(field.getFieldName(), field.getFieldNameValue()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        body.put("customField", customFields.toString());
        return body;
    }
}
