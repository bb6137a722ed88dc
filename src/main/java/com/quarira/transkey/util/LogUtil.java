package com.quarira.transkey.util;

import android.util.Log;

/** Logging of the keypad SDK. */
public class LogUtil {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null msg into "null", which Log would otherwise reject with an
        // exception.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
