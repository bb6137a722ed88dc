package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Log switch of the SDK's TLS trust checks, kept in the app's preferences. */
public class TrustLogger {

    public static boolean enabled = false;

    public static void setEnabled(boolean on) { enabled = on; }

    public static void saveEnabled(String yn, Context context) {
        // Any value other than "Y" (in any case) turns logging off. The switch changes even
        // without a context; only saving is skipped.
        enabled = "Y".equalsIgnoreCase(yn);
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("trust_logger", Context.MODE_PRIVATE);
        prefs.edit().putString("enabled", enabled ? "Y" : "N").apply();
    }

    public static void log(String tag, String msg) {
        // String.valueOf keeps a null message from reaching Log.d, which prints "null" instead.
        if (enabled) Log.d(tag, String.valueOf(msg));
    }
}
