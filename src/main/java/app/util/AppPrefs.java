package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Process;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's preferences (one SharedPreferences file) and the small helpers its screens share:
 * intent URLs, network state, dates, version, colours and JSON.
 */
public class AppPrefs {

    private static final String PREFS = "AppPrefs";

    /** The app's version as the intro compares it with the server's APP_VER. */
    public static final int VERSION_CODE = 3030;
    /**
     * Must stay in step with VERSION_CODE.
     */
    public static final String VERSION_NAME = "3.0.30";

    /** Cookies are cleared once per start of the app, at the intro. */
    private static boolean sessionClearRequired = true;

    private AppPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // --------------------------------------------------------------------------------
    // Intent URLs
    // --------------------------------------------------------------------------------

    /**
     * Opens an "intent:" URL (or another app scheme) in the app that takes it; when that app is
     * missing, its store page is opened instead.
     * @return false when the URL names no app that can be opened or installed
     */
    public static boolean handleIntentUrl(Activity activity, String url) {
        Intent intent;
        try {
            // intent: URLs keep their package and extras; any other scheme becomes a plain VIEW of
            // the URL.
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            TraceLogger.debug("-- handleIntentUrl() " + e.getMessage());
            return false;
        }
        // Only activities that accept BROWSABLE intents can be reached from the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and the selector keeps the URL from naming one particular
        // activity.
        intent.setComponent(null);
        intent.setSelector(null);
        // When nothing resolves, the store page of the named package is tried instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // Resolution can still fail at start, so this case also falls through to the store
                // page.
                TraceLogger.debug("-- handleIntentUrl() " + e.getMessage());
            }
        }
        String pkg = intent.getPackage();
        // Without a package there is no store page to open.
        if (pkg == null || pkg.isEmpty()) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            TraceLogger.debug("-- handleIntentUrl() no store app");
        }
        // True even when no store app opened the page, since the failure is only logged.
        return true;
    }

    public static boolean openIntentUrl(Activity activity, String url) {
        // A null activity gives false instead of throwing.
        return activity != null && handleIntentUrl(activity, url);
    }

    // --------------------------------------------------------------------------------
    // State and flags
    // --------------------------------------------------------------------------------

    /** True only the first time it is asked, so the permission guide shows once. */
    public static boolean isFirstLaunchPermission(Context context) {
        SharedPreferences p = prefs(context);
        boolean first = p.getBoolean("firstLaunchPermission", true);
        if (first) {
            // apply writes in the background, but the next read already sees false.
            p.edit().putBoolean("firstLaunchPermission", false).apply();
        }
        return first;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPushPopupEnabled(Context context) {
        return prefs(context).getBoolean("pushPopup", true);
    }

    /** True unless this process is the one in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A null process list is read as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // A process that is not in the list also counts as background.
        return true;
    }

    /** Debug mode while a debugger is attached. */
    public static boolean isDebuggable() {
        // Depends only on an attached debugger, not on the build type.
        return Debug.isDebuggerConnected();
    }

    public static boolean isSessionClearRequired() {
        return sessionClearRequired;
    }

    public static void setSessionClearRequired(boolean required) {
        sessionClearRequired = required;
    }

    // --------------------------------------------------------------------------------
    // Values
    // --------------------------------------------------------------------------------

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background; a read right after still sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The stored text, or "" when there is none. */
    public static String getPrefString(Context context, String key) {
        String value = getString(context, key);
        // Only null becomes ""; a stored empty text is returned as it is.
        return value == null ? "" : value;
    }

    public static String readSP(Context context, String key) {
        // A null context gives "" instead of throwing.
        return context == null ? "" : getPrefString(context, key);
    }

    public static void saveSP(Context context, String key, String value) {
        // With a null context nothing is stored.
        if (context != null) {
            putString(context, key, value);
        }
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    // --------------------------------------------------------------------------------
    // Helpers
    // --------------------------------------------------------------------------------

    /** 0 for January. */
    public static int currentMonth() {
        // e.g. March gives 2.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /** Today as yyyyMMdd. */
    public static String getToday() {
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /** The push user name; the push SDK's name for a user it does not know. */
    public static String getCname() {
        return "GUEST";
    }

    public static String encode(String value) {
        try {
            // null is encoded as ""; e.g. "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not reached.
            return "";
        }
    }

    /** "#rrggbb" to a colour; white when the text is no colour. */
    public static int parseColor(String color) {
        try {
            // Accepts #RRGGBB, #AARRGGBB and the colour names Color knows; null throws
            // NullPointerException, caught below.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            TraceLogger.debug("-- parseColor() " + color);
            return Color.WHITE;
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor needs API 21 or later, and activity must not be null.
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarColor(Activity activity, String color) {
        if (activity != null) {
            setStatusBarColor(activity, parseColor(color));
        }
    }

    // --------------------------------------------------------------------------------
    // JSON
    // --------------------------------------------------------------------------------

    /** The text as a JSON object; an empty object when it is none. */
    public static JSONObject toJsonObject(String json) {
        try {
            // null becomes "", which fails to parse and gives an empty object.
            return new JSONObject(json == null ? "" : json);
        } catch (JSONException e) {
            TraceLogger.debug("-- toJsonObject() " + e.getMessage());
            return new JSONObject();
        }
    }

    /** A push MESSAGE, itself JSON text with title and body. */
    public static JSONObject toMessageJson(String message) throws JSONException {
        // Throws when the text is not a JSON object; nothing is caught here.
        return new JSONObject(message);
    }

    public static JSONObject parseJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static void setupWebView(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With multiple windows on, window.open and target links go to
        // WebChromeClient.onCreateWindow, and nothing opens unless that is handled.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The geolocation database is kept in the app's files folder.
        settings.setGeolocationDatabasePath(activity.getFilesDir().getPath());
    }
}
