package app.display;

import android.util.Log;

import app.update.AppConfig;

public final class Logger {
    /**
     * A null tag falls back to a fixed one; nothing is written unless AppConfig.debugEnabled is
     * set.
     */
    public static void log(String str, String str2) {
        if (str == null) {
            str = "SmartMedic";
        }
        if (AppConfig.debugEnabled) {
            Log.d(str, str2);
        }
    }
}
