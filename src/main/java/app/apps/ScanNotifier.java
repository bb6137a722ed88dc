/*
 * Routes scan requests and scan results to activities, broadcasts and notifications.
 * handleScanIntent is the entry point. It starts the scan activity when the app process is running
 * and debug is off. Otherwise a request with no result code posts the scan notification (id
 * 123456), while a result is broadcast through broadcastScanResult and, for some codes, shown as a
 * result notification (id 481747582). Both notifications create a high-importance channel on API
 * 26 and later, then build through NotificationHelper.buildNotification. Extra keys, actions and
 * resource names come from the ConstantStrings and ExtraNames decoders.
 */
package app.apps;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;

import java.util.List;

import app.display.Logger;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.service.DetectionResultSendService;
import f1.ExtraNames;
import z8.ConstantStrings;

public final class ScanNotifier {

    public static final String logTag = "";

    /**
     * Same lookup as NotificationHelper.getResourceId; it returns 0 when the name is absent, and
     * getString then throws.
     */
    public static int getResourceId(Context context, String part1, String resName) {
        return context.getResources().getIdentifier(resName, part1, context.getPackageName());
    }

    /**
     * The result is set before broadcasting, so the activity result and any receivers see the same
     * code.
     */
    public static void finishWithResult(Activity activity, int result, String... extras) {
        activity.setResult(result);
        broadcastScanResult(activity, result, extras);
    }

    /**
     * queryBroadcastReceivers finds only manifest-declared receivers. Each one whose package
     * equals this app's package, compared ignoring case, gets an explicit copy. Explicit
     * components are needed because, from API 26 on, manifest receivers do not get most implicit
     * broadcasts.
     */
    public static void broadcastScanResult(Context context, int result, String... extras) {
        Intent scanResultIntent = new Intent();
        String action = ConstantStrings.decode("");
        scanResultIntent.setAction(action);
        scanResultIntent.putExtra(ExtraNames.decode(""), result);
        // Only the first extra string is forwarded; further varargs are ignored, and a null or
        // empty array adds nothing.
        if (extras != null && extras.length > 0) {
            scanResultIntent.putExtra(ConstantStrings.decode(""), extras[0]);
        }

        boolean broadcastSent = false;
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(scanResultIntent, 0);
        for (ResolveInfo receiver : receivers) {
            if (context.getPackageName().equalsIgnoreCase(receiver.activityInfo.applicationInfo.packageName)) {
                Logger.log(logTag, ExtraNames.decode("") + context.getPackageName() + ConstantStrings.decode("") + action);
                Logger.log(logTag, ExtraNames.decode("") + receiver.activityInfo.applicationInfo.packageName + ConstantStrings.decode("") + receiver.activityInfo.name);

                Intent explicitIntent = new Intent(scanResultIntent);
                explicitIntent.setComponent(new ComponentName(
                    receiver.activityInfo.applicationInfo.packageName,
                    receiver.activityInfo.name
                ));
                context.sendBroadcast(explicitIntent);
                broadcastSent = true;
            }
        }

        // No receiver inside this package: fall back to a package-scoped broadcast
        if (!broadcastSent) {
            // The action is the package name plus a suffix, and setPackage limits delivery to this
            // app. This intent carries the result code only, not the extras string.
            Intent fallbackIntent = new Intent();
            String fallbackAction = context.getPackageName() + ExtraNames.decode("");
            fallbackIntent.setAction(fallbackAction);
            fallbackIntent.setPackage(context.getPackageName());
            fallbackIntent.putExtra(ConstantStrings.decode(""), result);

            Logger.log(logTag, ExtraNames.decode("") + fallbackAction);
            context.sendBroadcast(fallbackIntent);
        }
    }

    /**
     * Three cases. A null intent starts BackgroundScan in a new task with default extras. An
     * intent whose marker extra equals the expected value has its extras copied into a
     * BackgroundScan intent. Any other intent is started for result with request code 777, which
     * casts context to Activity, so a non-Activity context throws ClassCastException.
     */
    public static void startScanActivity(Context context, Intent intent) {
        if (intent == null) {
            Intent scanIntent = new Intent(context, BackgroundScan.class);
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example a
            // service or receiver.
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            scanIntent.putExtra(ConstantStrings.decode(""), ExtraNames.decode(""));
            scanIntent.putExtra(ConstantStrings.decode(""), false);
            context.startActivity(scanIntent);
        } else if (intent.hasExtra(ExtraNames.decode("")) && ConstantStrings.decode("").equals(intent.getStringExtra(ExtraNames.decode("")))) {
            Intent scanIntent = new Intent(context, BackgroundScan.class);
            // getExtras cannot be null here, because the hasExtra check above succeeded.
            scanIntent.putExtras(intent.getExtras());
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            scanIntent.putExtra(ConstantStrings.decode(""), false);
            context.startActivity(scanIntent);
        } else {
            ((Activity) context).startActivityForResult(intent, 777);
        }
    }

    /**
     * A null intent is allowed: both flags become false, and passThroughFlag below becomes true.
     */
    public static void showScanNotification(Context context, Intent intent, String description) {
        ExtraNames.decode("");
        ConstantStrings.decode("");
        boolean shouldVibrate = intent != null && intent.getBooleanExtra(ExtraNames.decode(""), false);
        boolean showBadge = intent != null && intent.getBooleanExtra(ConstantStrings.decode(""), false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ExtraNames.decode(""));

        // Any earlier scan notification is removed first, so re-posting under the same id shows
        // one fresh notification.
        notificationManager.cancel(123456);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(
                ConstantStrings.decode(""),
                ExtraNames.decode(""),
                NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription(context.getString(getResourceId(context, ConstantStrings.decode(""), ExtraNames.decode(""))));
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setSound(null, null);
            // 0 is Notification.VISIBILITY_PRIVATE, so the lock screen hides the content.
            channel.setLockscreenVisibility(0);
            channel.setShowBadge(showBadge);
            notificationManager.createNotificationChannel(channel);
        }

        // Read after the cancel above, then passed to the log screen as an extra.
        boolean hasActiveNotification = NotificationHelper.hasActiveScanNotification(context);

        // Defaults to true both when the intent is null and when the extra is absent.
        boolean passThroughFlag = intent == null || intent.getBooleanExtra(ConstantStrings.decode(""), true);
        Intent logIntent = new Intent(context, ResultLogActivity.class);
        logIntent.putExtra(ExtraNames.decode(""), description);
        logIntent.putExtra(ConstantStrings.decode(""), false);
        logIntent.putExtra(ExtraNames.decode(""), false);
        logIntent.putExtra(ConstantStrings.decode(""), false);
        logIntent.putExtra(ExtraNames.decode(""), hasActiveNotification);
        logIntent.putExtra(ConstantStrings.decode(""), passThroughFlag);
        logIntent.putExtra(ExtraNames.decode(""), ConstantStrings.decode(""));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, logIntent, PendingIntent.FLAG_IMMUTABLE);
        new Intent(context, DetectionResultSendService.class);

        String smallIconName = ExtraNames.decode("");
        String title = context.getString(getResourceId(context, ExtraNames.decode(""), ConstantStrings.decode("")));
        String message = context.getString(getResourceId(context, ExtraNames.decode(""), ConstantStrings.decode("")));
        // shouldVibrate fills the usePauseButton slot, so a false value makes the notification
        // ongoing. showBadge fills createChannel and sets the badge on NotificationHelper's
        // channel.
        Notification notification = NotificationHelper.buildNotification(
            context,
            pendingIntent,
            title,
            message,
            message,
            getResourceId(context, ExtraNames.decode(""), smallIconName),
            shouldVibrate,
            showBadge
        );
        // Same id as the cancel above and as one of the ids hasActiveScanNotification looks for.
        notificationManager.notify(123456, notification);
    }

    /**
     * The caller's intent is used directly as the content intent and is not null-checked. The
     * request code is the result code, so different results give distinct PendingIntents.
     */
    public static void showResultNotification(Context context, String title, String description, Intent intent, int result) {
        ConstantStrings.decode("");
        ExtraNames.decode("");
        boolean isFirstDetectionForBackground = intent.getBooleanExtra(ConstantStrings.decode(""), false);
        boolean displayTitle = intent.getBooleanExtra(ExtraNames.decode(""), false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ConstantStrings.decode(""));

        // Clears any previous result notification before posting the new one under the same id.
        notificationManager.cancel(481747582);

        String channelDescription = context.getString(getResourceId(context, ExtraNames.decode(""), ConstantStrings.decode("")));

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(
                ExtraNames.decode(""),
                ConstantStrings.decode(""),
                NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(0);
            channel.setShowBadge(displayTitle);
            notificationManager.createNotificationChannel(channel);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, result, intent, PendingIntent.FLAG_IMMUTABLE);
        String smallIconName = ExtraNames.decode("");

        Notification notification = NotificationHelper.buildNotification(
            context,
            pendingIntent,
            title,
            description,
            description,
            getResourceId(context, ExtraNames.decode(""), smallIconName),
            isFirstDetectionForBackground,
            displayTitle
        );
        notificationManager.notify(481747582, notification);
    }

    /**
     * With the process running and debug off, the request goes straight to startScanActivity.
     * Otherwise a result code of -1 (extra absent) posts the scan notification, and any other code
     * is broadcast and may also be notified.
     */
    public static void handleScanIntent(Context context, Intent intent) {
        boolean isProcessRunning = AppUtils.isProcessRunning(context, context.getPackageName());
        Logger.log(logTag, ExtraNames.decode("") + isProcessRunning);

        // DebugConfig.debug true always routes to notifications, even while the process runs.
        boolean shouldStartActivity = isProcessRunning && !DebugConfig.debug;

        if (shouldStartActivity) {
            Logger.log(logTag, ExtraNames.decode(""));
            startScanActivity(context, intent);
        } else if (intent == null) {
            Logger.log(logTag, ConstantStrings.decode(""));
            showScanNotification(context, null, ExtraNames.decode(""));
        } else {
            int resultCode = intent.getIntExtra(ConstantStrings.decode(""), -1);

            if (resultCode == -1) {
                if (intent.hasExtra(ExtraNames.decode(""))) {
                    Logger.log(logTag, ConstantStrings.decode(""));
                    String runningPath = intent.getStringExtra(ExtraNames.decode(""));
                    // The running-path extra becomes the description shown by the log screen;
                    // without it an empty string is used.
                    showScanNotification(context, intent, runningPath);
                } else {
                    Logger.log(logTag, ConstantStrings.decode(""));
                    String emptyString = "";
                    showScanNotification(context, intent, emptyString);
                }
            } else {
                Logger.log(logTag, ExtraNames.decode(""));
                resultCode = intent.getIntExtra(ConstantStrings.decode(""), -1);
                String categories = intent.getStringExtra(ExtraNames.decode(""));
                String description = intent.getStringExtra(ConstantStrings.decode(""));
                // Every result code is broadcast, including codes that get no notification below.
                broadcastScanResult(context, resultCode, categories);

                // Codes 1200, 1210, 1220 and 1240 share one title, 1250 and 1260 each use their
                // own, and every other code only broadcasts. For example, 1230 fails the first
                // test, is not 1250 and is not 1260, so no notification is posted.
                if (resultCode == 1200 || resultCode == 1210 || resultCode == 1220 || resultCode == 1240) {
                    String title = context.getString(getResourceId(context, ExtraNames.decode(""), ConstantStrings.decode("")));
                    showResultNotification(context, title, description, intent, resultCode);
                } else if (resultCode != 1250) {
                    if (resultCode == 1260) {
                        String title = context.getString(getResourceId(context, ExtraNames.decode(""), ConstantStrings.decode("")));
                        showResultNotification(context, title, description, intent, resultCode);
                    }
                } else {
                    String title = context.getString(getResourceId(context, ExtraNames.decode(""), ConstantStrings.decode("")));
                    showResultNotification(context, title, description, intent, resultCode);
                }
            }
        }
    }
}
