/*
 * Builds status-bar notifications and sets up their channel. buildNotification is the entry point:
 * it asks shouldUseModernApi, which returns true whatever the SDK level, so it creates a
 * low-importance channel and builds through Notification.Builder; the legacy path constructs a
 * Notification directly and fills it by reflection. String, icon and resource-type names are
 * resolved at runtime through getResourceId, with names and service keys supplied by decoder
 * calls. hasActiveScanNotification looks for ids 12345 and 123456, the second being the id
 * ScanNotifier posts its scan notification under.
 */
package app.apps;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.Method;

import app.display.Logger;

public final class NotificationHelper {

    public static String logTag = "";

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app's package,
     * and getString(0) then throws Resources.NotFoundException.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Builds a notification with no content intent; the same text serves as ticker and body,
     * usePauseButton true makes it non-ongoing, and createChannel false turns the channel badge
     * off.
     */
    public static Notification buildDefaultNotification(Context context) {
        String smallIcon = PrefsStore.decodeString("");
        context.getString(getResourceId(context, PrefsStore.decodeString(""), KeyInfo.decode("")));
        String title = context.getString(getResourceId(context, PrefsStore.decodeString(""), KeyInfo.decode("")));
        String text = context.getString(getResourceId(context, PrefsStore.decodeString(""), KeyInfo.decode("")));

        return buildNotification(
            context,
            null,
            title,
            text,
            text,
            getResourceId(context, PrefsStore.decodeString(""), smallIcon),
            true,
            false
        );
    }

    /**
     * Uses the deprecated constructor, then looks up a four-argument method (Context,
     * CharSequence, CharSequence, PendingIntent) by name and invokes it. Any reflective failure is
     * swallowed, so the returned notification may carry only the icon, ticker and timestamp.
     */
    @SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
    public static Notification buildLegacyNotification(Context context, PendingIntent pendingIntent, String title, String ticker, String message, int iconResource, boolean usePauseButton) {
        Notification notification = new Notification(iconResource, ticker, System.currentTimeMillis());
        try {
            Class notificationClass = notification.getClass();
            String setLatestEventInfoMethod = PrefsStore.decodeString("");
            Method method = notificationClass.getMethod(
                setLatestEventInfoMethod,
                Context.class,
                CharSequence.class,
                CharSequence.class,
                PendingIntent.class
            );
            method.invoke(notification, context, title, message, pendingIntent);
        } catch (Throwable t) {
            // Ignore
        }

        if (!usePauseButton) {
            // FLAG_NO_CLEAR
            notification.flags |= 0x20;
        }
        return notification;
    }

    /**
     * Because shouldUseModernApi returns true, every call creates or updates the channel before
     * building, and the legacy branch is not reached.
     */
    public static Notification buildNotification(Context context, PendingIntent pendingIntent, String title, String ticker, String message, int iconResource, boolean usePauseButton, boolean createChannel) {
        if (shouldUseModernApi()) {
            createNotificationChannel2(context, title, createChannel);
            return buildModernNotification(context, pendingIntent, title, ticker, message, iconResource, usePauseButton);
        }
        return buildLegacyNotification(context, pendingIntent, title, ticker, message, iconResource, usePauseButton);
    }

    public static NotificationManager getNotificationManager(Context context) {
        String serviceName = KeyInfo.decode("");
        return (NotificationManager) context.getSystemService(serviceName);
    }

    /**
     * The service lookup is cast without a null check, so a missing service fails at cancel with a
     * NullPointerException.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            PrefsStore.decodeString("")
        );
        notificationManager.cancel(notificationId);
    }

    /**
     * On API 26 and later the title becomes the channel's visible name. The channel id is the same
     * empty id that buildModernNotification passes to its Builder, so notifications built there
     * land on this channel. Sound and vibration are off and importance is low.
     */
    public static void createNotificationChannel2(Context context, String title, boolean createChannel) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("", title, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(createChannel);
            channel.enableVibration(false);
            channel.setSound(null, null);
            getNotificationManager(context).createNotificationChannel(channel);
        }
    }

    // Always takes the Notification.Builder path
    public static boolean shouldUseModernApi() {
        int sdkInt = Build.VERSION.SDK_INT;
        String sdkVersionLabel = PrefsStore.decodeString("");
        Logger.log(logTag, sdkVersionLabel + sdkInt);

        // Fixed to true, so the SDK level is only logged and never changes the result.
        boolean useNewApi = true;

        String useNewApiLabel = KeyInfo.decode("");
        Logger.log(logTag, useNewApiLabel + useNewApi);
        return useNewApi;
    }

    /**
     * getActiveNotifications exists only from API 23, and it lists only this app's own
     * notifications. The result is true as soon as either id matches.
     */
    public static boolean hasActiveScanNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            KeyInfo.decode("")
        );

        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notification.getId() == 12345 || notification.getId() == 123456) {
                return true;
            }
        }
        return false;
    }

    /**
     * On API 26 and later the Builder needs a channel id. That id matches the one
     * createNotificationChannel2 registers, and the channel's own sound setting, which is none,
     * takes precedence over the setSound call.
     */
    @TargetApi(11)
    public static Notification buildModernNotification(Context context, PendingIntent pendingIntent, String title, String ticker, String message, int iconResource, boolean usePauseButton) {
        int androidVersion = Build.VERSION.SDK_INT;
        Notification.Builder builder;

        if (androidVersion >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "");
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(title);
        builder.setTicker(ticker);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconResource);
        builder.setWhen(System.currentTimeMillis());
        // Ongoing exactly when usePauseButton is false; this mirrors the FLAG_NO_CLEAR branch of
        // the legacy builder.
        builder.setOngoing(!usePauseButton);

        // Applies only above TIRAMISU, meaning API 34 and later, where users can swipe away
        // ongoing notifications. The delete intent sends a broadcast so that a receiver learns of
        // the dismissal. Request code 0 with FLAG_IMMUTABLE keeps the PendingIntent unmodifiable
        // by the system side.
        if (!usePauseButton && androidVersion > Build.VERSION_CODES.TIRAMISU) {
            Intent deleteIntent = new Intent();
            deleteIntent.setAction(KeyInfo.decode(""));
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                deleteIntent,
                PendingIntent.FLAG_IMMUTABLE
            );
            builder.setDeleteIntent(deletePendingIntent);
        }

        return builder.build();
    }
}
