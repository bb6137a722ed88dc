package common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Tagged logger of the push SDK and the app: writes to logcat while debug mode is on, and to a
 * file in the app's files folder while a file log is started.
 */
public class DebugLogger {

    public static boolean debugMode = false;
    /**
     * Compared with Log priorities. For example, Log.WARN drops debug and info lines.
     */
    public static int logLevel = Log.VERBOSE;

    /**
     * Guarded by the class lock through the synchronized methods.
     */
    private static Writer fileLog;

    public static void log(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void info(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void warn(String tag, String msg) { write(Log.WARN, tag, msg); }
    public static void error(String tag, String msg) { write(Log.ERROR, tag, msg); }
    public static void print(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
    public static void i(String tag, String msg) { write(Log.INFO, tag, msg); }
    public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg); }
    public static void e(String tag, String msg) { write(Log.ERROR, tag, msg); }

    private static synchronized void write(int priority, String tag, String msg) {
        // The file gets lines only while logcat output is on, even when a file log is open.
        if (!debugMode || priority < logLevel) return;
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        if (fileLog != null) {
            try {
                fileLog.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
                // A failed write closes the file log, and it stays off until startFileLog runs
                // again.
                stopFileLog();
            }
        }
    }

    /** "Y" turns logging on, anything else off. */
    public static void setLogMode(String mode, Context context) {
        // Case is ignored, so "y" also turns logging on; null turns it off. The context plays no
        // part.
        debugMode = "Y".equalsIgnoreCase(mode);
    }

    public static void setDebugMode(boolean debug) { debugMode = debug; }

    public static void setDebugMode(Context context, String mode, boolean debug) {
        setLogMode(mode, context);
        // Both must hold: mode "Y" with debug false leaves logging off.
        debugMode = debugMode && debug;
    }

    public static void setLogEnabled(Context context, String mode, boolean enabled) {
        setDebugMode(context, mode, enabled);
    }

    public static synchronized void startFileLog(Context context, String mode, boolean append) {
        // Any earlier file log is closed first, even when no new one opens.
        stopFileLog();
        if (!"Y".equalsIgnoreCase(mode) || context == null) return;
        try {
            // append false truncates push_log.txt. If opening fails, only logcat output continues.
            fileLog = new FileWriter(new File(context.getFilesDir(), "push_log.txt"), append);
        } catch (IOException e) {
            fileLog = null;
        }
    }

    public static synchronized void stopFileLog() {
        if (fileLog == null) return;
        try {
            fileLog.close();
        } catch (IOException ignored) {
        }
        fileLog = null;
    }

    // Forms the app's Kotlin calls; the second argument is a Context or null.
    public static void setup(String mode, Object context) { setLogMode(mode, asContext(context)); }
    public static void setMode(String mode, Object context) { setLogMode(mode, asContext(context)); }
    public static void setLogYn(String mode, Object context) { setLogMode(mode, asContext(context)); }
    public static void setEnabled(boolean enabled) { debugMode = enabled; }
    public static void setDebug(boolean debug) { debugMode = debug; }

    public static synchronized void flush() {
        if (fileLog == null) return;
        try {
            // FileWriter buffers, so lines may not reach the file until flush or stopFileLog.
            fileLog.flush();
        } catch (IOException ignored) {
        }
    }

    /** Applies the current mode: the file log stays open only while logging is on. */
    public static void refresh() {
        if (!debugMode) stopFileLog();
        else flush();
    }

    private static Context asContext(Object o) {
        // Anything that is not a Context becomes null.
        return o instanceof Context ? (Context) o : null;
    }
}
