package com.dalleria.keystore;

import android.util.Log;

/**
 * Debug log of the keystore SDK's request and input handling.
 */
public class DebugLog {
    /**
     * Debug level, under the tag the caller passes.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Logs at warn level under the fixed tag "kswlib" with the stack trace. String.valueOf turns a
     * null message into the text "null", so exceptions without a message are still logged.
     */
    public static void logException(Throwable e) {
        Log.w("kswlib", String.valueOf(e.getMessage()), e);
    }
}
