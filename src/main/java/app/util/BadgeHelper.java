package app.util;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The app icon's badge: the count of push messages not yet read. It is kept in the app's
 * preferences and handed to the launcher by the badge broadcast that launchers listen for.
 */
public class BadgeHelper {

    private static final String PREFS = "badge";
    private static final String KEY_COUNT = "badgeCount";

    private BadgeHelper() {
    }

    /**
     * A null context reads as 0, the same as a count that was never stored.
     */
    public static int getBadgeCount(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_COUNT, 0);
    }

    /** Removes the app's notifications from the status bar, which launchers also count. */
    public static void clearBadge(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    public static void setBadge(Context context, int count, int type) {
        if (context != null) {
            setBadgeCount(context, count, type);
        }
    }

    /**
     * Stores the count (never below 0) and tells the launcher.
     * @param type the caller's kind of update (0 reset, 1 push arrival); the count alone is kept
     */
    public static void setBadgeCount(Context context, int count, int type) {
        // Negative counts are stored as 0. For example, a decrement from 0 that gives -1 leaves
        // the badge at 0.
        int badge = Math.max(count, 0);
        TraceLogger.debug(">> setBadgeCount() count: " + badge + " type: " + type);
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // getBadgeCount sees the new count straight away.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_COUNT, badge).apply();

        // The broadcast names the launcher activity. With no launch intent or component, nothing
        // is sent, but the count is still stored.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launcher == null ? null : launcher.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badge);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
