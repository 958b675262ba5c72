/*
 * Small static helpers that build strings with StringBuilder or concatenation, write one key to
 * SharedPreferences, build a two-entry map, make a PubNub error, and log through android.util.Log.
 * Most append methods write into the caller's builder and return its full text, so the builder
 * keeps the appended parts afterwards. Several methods near the end only forward to others under
 * second names.
 */
package app.text;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pubnub.api.PubNubError;

import app.prefs.PrefsManager;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class StringBuildUtils {
    /**
     * Returns nothing; the caller reads the result from its own builder.
     */
    public static void appendFour(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
    }

    /**
     * Builds the library's error object from the given code and message through its builder.
     */
    public static PubNubError buildPubNubError(int code, String msg) {
        return PubNubError.builder().errorCode(code).message(msg).build();
    }

    /**
     * Hex is lowercase with no prefix: 255 with suffix px gives ffpx, and -1 gives ffffffff as
     * two's complement.
     */
    public static String appendHex(int value, StringBuilder sb, String suffix) {
        sb.append(Integer.toHexString(value));
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * The text starts with a space and includes the view's toString, its adapter, layout manager
     * and context; a missing adapter or layout manager shows as null.
     */
    public static String appendViewText(RecyclerView rv, StringBuilder sb) {
        sb.append(" " + rv.toString() + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
        return sb.toString();
    }

    public static String appendClassName(Class type, StringBuilder sb, String suffix) {
        sb.append(type.getName());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Writes the simple name twice around the separator: String.class with ":" and "!" gives
     * String:String!.
     */
    public static String appendSimpleNames(Class type, StringBuilder sb, String separator, String suffix) {
        sb.append(type.getSimpleName());
        sb.append(separator);
        sb.append(type.getSimpleName());
        sb.append(suffix);
        return sb.toString();
    }

    public static String concatInt(String s, int v) { return s + v; }
    /**
     * Linear map, for example value=5, min=2, factor=10, offset=1 gives (5-2)*10+1 = 31.
     */
    public static float scaleValue(float value, float min, float factor, float offset) { return (value - min) * factor + offset; }
    /**
     * String.valueOf turns a null into the text null, so lengthPlus(null, 1) is 5, and
     * lengthPlus("abc", 2) is 5 as well.
     */
    public static int lengthPlus(String s, int n) { return String.valueOf(s).length() + n; }
    public static String concat3(String s1, int v, String s2) { return s1 + v + s2; }
    /**
     * Ints are written in decimal, so concat4("x=", 3, "y=", 4) gives x=3y=4.
     */
    public static String concat4(String s1, int v1, String s2, int v2) { return s1 + v1 + s2 + v2; }
    public static String concat5(String s1, int v1, String s2, int v2, String s3) { return s1 + v1 + s2 + v2 + s3; }
    public static String concatLong(String s, long v) { return s + v; }
    /**
     * A null fragment is written as null.
     */
    public static String concatObject(String s1, Fragment o, String s2) { return s1 + o + s2; }
    public static String concat2(String s1, String s2) { return s1 + s2; }
    public static String concat3Text(String s1, String s2, String s3) { return s1 + s2 + s3; }
    public static String concatType(String s, Type t) { return s + t; }

    public static String appendIntAndText(StringBuilder sb, int i, String s) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }

    public static String appendTwo(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }

    /**
     * apply() updates the in-memory prefs at once and writes to disk later. The return value is
     * the PrefsManager singleton, not prefs.
     */
    public static PrefsManager putIntPref(SharedPreferences prefs, String key, int val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.apply();
        return PrefsManager.getInstance();
    }

    public static String appendThreeToString(StringBuilder sb, String s1, String s2, String s3) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String s) {
        sb.append(parser.getPositionDescription());
        sb.append(s);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder newBuilderWithInt(String s1, int i, String s2) {
        return new StringBuilder().append(s1).append(i).append(s2);
    }

    public static StringBuilder newBuilderTwo(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static StringBuilder newBuilderThree(String s1, String s2, String s3) {
        return new StringBuilder().append(s1).append(s2).append(s3);
    }

    /**
     * Raw HashMap; if k1 equals k2, the map holds one entry with v2, since the second put replaces
     * the first.
     */
    public static HashMap buildMap(String k1, String v1, String k2, String v2) {
        HashMap m = new HashMap();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    /**
     * cap is only the builder's starting capacity; longer text still grows the builder and is
     * logged in full.
     */
    public static void logWarn(int cap, String s1, String s2, String tag) {
        StringBuilder sb = new StringBuilder(cap).append(s1).append(s2);
        Log.w(tag, sb.toString());
    }

    public static void logWarnMulti(int cap, String s1, String s2, String s3, String tag) {
        StringBuilder sb = new StringBuilder(cap)
                .append(s1).append(s2).append(s3);
        Log.w(tag, sb.toString());
    }

    /**
     * A null exception message is appended as null. CallInitRunnable passes a fresh builder with
     * its own prefix, so its log reads initialiseCallWithServer: followed by the message.
     */
    public static void logDebugException(Exception e, StringBuilder sb, String tag) {
        sb.append(e.getMessage());
        Log.d(tag, sb.toString());
    }

    /**
     * String counterpart of putIntPref, with the same apply timing and return value.
     */
    public static PrefsManager putStringPref(SharedPreferences prefs, String key, String v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, v);
        editor.apply();
        return PrefsManager.getInstance();
    }

    /**
     * Returns nothing; for example, "a", ':' and "b" leave a:b appended.
     */
    public static void appendCharAndText(StringBuilder sb, String s1, char c, String s2) {
        sb.append(s1);
        sb.append(c);
        sb.append(s2);
    }

    /**
     * Appends and then logs at debug level; the builder keeps the appended text.
     */
    public static void appendAndLogDebug(StringBuilder sb, String s, String tag) {
        sb.append(s);
        Log.d(tag, sb.toString());
    }

    // The names some callers use for the helpers above.
    public static StringBuilder buildMessage(String s) { return newBuilder(s); }
    public static StringBuilder createBuilder(String s) { return newBuilder(s); }
    public static StringBuilder startBuilder(String s) { return newBuilder(s); }
    public static void logException(Exception e, StringBuilder sb, String tag) { logDebugException(e, sb, tag); }
    public static void logWithTag(StringBuilder sb, String s, String tag) { appendAndLogDebug(sb, s, tag); }
    public static PrefsManager putString(SharedPreferences prefs, String key, String v) { return putStringPref(prefs, key, v); }
    public static PrefsManager putInt(SharedPreferences prefs, String key, int val) { return putIntPref(prefs, key, val); }
    public static HashMap buildParams(String k1, String v1, String k2, String v2) { return buildMap(k1, v1, k2, v2); }
    /**
     * Same as concatInt, so buildPath("/page/", 3) gives /page/3.
     */
    public static String buildPath(String s, int v) { return concatInt(s, v); }
}
