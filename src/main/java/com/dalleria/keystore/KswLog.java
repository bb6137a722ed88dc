package com.dalleria.keystore;

import android.util.Log;

/**
 * Log output of the keystore SDK.
 */
public class KswLog {
    /**
     * Tag for the Throwable variants below; the String variants take the caller's tag.
     */
    private static final String TAG = "kswlib";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The three Throwable variants differ only in level (debug, error, warn). Each logs the stack
     * trace, and String.valueOf keeps a null message from reaching Log.
     */
    public static void d(Throwable e) {
        Log.d(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, String.valueOf(e.getMessage()), e);
    }
}
