package common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Untagged logger of the push SDK and the app (tag "Logger2"); the app turns it off with
 * {@code Logger.enabled = false}. The format methods build the lines the SDK sends to its log
 * server.
 */
public class Logger {

    private static final String TAG = "Logger2";

    public static boolean enabled = true;
    public static int logLevel = Log.VERBOSE;

    public static void verbose(String msg) { write(Log.VERBOSE, msg); }
    public static void trace(String msg) { write(Log.VERBOSE, msg); }
    public static void dump(String msg) { write(Log.VERBOSE, msg); }
    public static void debug(String msg) { write(Log.DEBUG, msg); }
    public static void info(String msg) { write(Log.INFO, msg); }
    public static void warn(String msg) { write(Log.WARN, msg); }
    public static void error(String msg) { write(Log.ERROR, msg); }
    /**
     * Logs the full stack trace without the timestamp that exception adds.
     */
    public static void error(Throwable e) { write(Log.ERROR, getStackTrace(e)); }

    /** Logs the exception and hands back its log line. */
    public static String exception(Throwable e) {
        String line = formatException(e);
        write(Log.ERROR, line);
        return line;
    }

    public static String logException(Throwable e) { return exception(e); }

    public static String format(String msg) { return formatMessage(msg); }

    public static String formatMessage(String msg) {
        // A new formatter is made on each call, as SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII, and the time is in the device's local zone with no zone marker.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg;
    }

    public static String formatException(Throwable e) { return formatMessage(getStackTrace(e)); }

    public static String getStackTrace(Throwable e) {
        // A null throwable gives "null" instead of throwing.
        if (e == null) return "null";
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getStackTraceString(Throwable e) { return getStackTrace(e); }

    private static void write(int priority, String msg) {
        // String.valueOf turns a null msg into "null", which Log.println rejects.
        if (enabled && priority >= logLevel) Log.println(priority, TAG, String.valueOf(msg));
    }
}
