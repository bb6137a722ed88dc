/*
 * Foreground service that reacts to action strings by changing a shared running state held in
 * UPNSJobService.serverInfoRequested(). Each start command first puts the service in the
 * foreground, using a channel notification on Oreo and later and a blank builder notification
 * before that. It then acts on the action. A foreground-stop or UPNS-stop request stops the
 * service if it is marked running. A restart request marks it running, restarts the connection at
 * once and schedules a stop after a configured delay. onCreate and onDestroy set and clear the
 * running and foreground flags, so the flags follow the service lifecycle.
 */
package app.client.push.library.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import common.Logger;
import app.push.util.PushUtils;

public class UPNSConnectService extends Service {

    public UPNSConnectService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose(intent.getAction());

        int platformVersion = Build.VERSION.SDK_INT;
        // startForeground is called before the action is examined, since a service started in the
        // foreground must call it promptly; both paths use notification id 1.
        if (platformVersion >= Build.VERSION_CODES.O) {
            NotificationHelper.startForegroundNotification(this);
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle("");
            Notification notification = builder.getNotification();
            startForeground(1, notification);
        }

        String action = intent.getAction();
        // Unlike the equals checks below, contains matches any action that includes this suffix.
        if (action.contains(".ACTION_FOREGROUND_STOP")) {
            // 실행 중인 상황이면 끈다.
            if (UPNSJobService.serverInfoRequested().isRunning()) {
                stopSelfCompat();
            }
        } else if (action.equals(".RESTART_PUSHSERVICE")) {
            // The flag prevents repeating the foreground setup when onCreate or an earlier command
            // already did it.
            if (!UPNSJobService.serverInfoRequested().isRunning()) {
                // 실행느리값 true 로 변경
                Logger.info("start service");
                UPNSJobService.serverInfoRequested().setRunning(true, this);

                if (platformVersion >= Build.VERSION_CODES.O) {
                    NotificationHelper.startForegroundNotification(this);
                } else {
                    Notification.Builder builder = new Notification.Builder(this);
                    builder.setContentTitle("");
                    Notification notification = builder.getNotification();
                    startForeground(1, notification);
                }
                UPNSJobService.serverInfoRequested().setForeground(true);
            }

            // 일정 시간 후 정지한다.
            int runningTime = 15000;
            try {
                // The run time is in milliseconds: default 15000, replaced by the stored
                // KEY_FOREGROUND_SERVICE_RUN_TIME value, and any exception from the lookup keeps
                // 15000.
                runningTime = PushUtils.getIntValue("KEY_FOREGROUND_SERVICE_RUN_TIME", this, 15000);
            } catch (Exception ex) {}
            final int runTime = runningTime;
            // Each restart command posts its own delayed stop, so two restarts 5 s apart give two
            // stops, the first firing 15 s after the first command. The flag is checked again
            // because onDestroy may already have cleared it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (UPNSJobService.serverInfoRequested().isRunning()) {
                        stopSelfCompat();
                    }
                }
            }, runTime);

            // 즉시 접속 시도
            if (action.equals(".RESTART_PUSHSERVICE")) {
                UPNSJobService.serverInfoRequested().restart(this, false);
            }
        } else if (action.equals("ACTION_UPNS_STOP")) {
            if (UPNSJobService.serverInfoRequested().isRunning()) {
                // The notification tagged ".DOZE_DUMMY_STRING" with id 1 is cancelled before
                // stopping.
                NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(".DOZE_DUMMY_STRING", 1);
                stopSelfCompat();
            }
        }

        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so a new command is needed to run it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("inside onDestroy() API");
        // Clearing both flags lets the next onCreate or restart command set up the foreground
        // again.
        UPNSJobService.serverInfoRequested().setRunning(false, this);
        UPNSJobService.serverInfoRequested().setForeground(false);
    }

    @Override
    public void onCreate() {
        Logger.debug("Inside onCreate() API");

        if (!UPNSJobService.serverInfoRequested().isRunning()) {
            // 실행느리값 true 로 변경
            Logger.info("start service");
            UPNSJobService.serverInfoRequested().setRunning(true, this);

            // As in onStartCommand, the channel notification is always used on Oreo and later,
            // since startForeground needs a channel.
            int platformVersion = Build.VERSION.SDK_INT;
            if (platformVersion >= Build.VERSION_CODES.O) {
                NotificationHelper.startForegroundNotification(this);
            } else {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentTitle("");
                Notification notification = builder.getNotification();
                startForeground(1, notification);
            }
            UPNSJobService.serverInfoRequested().setForeground(true);
        }
    }

    private void stopSelfCompat() {
        int platformVersion = Build.VERSION.SDK_INT;
        if (platformVersion >= Build.VERSION_CODES.O) {
            // On Oreo and later the foreground notification is removed before stopSelf is called.
            stopForeground(true);

            stopForeground(1);
        }

        stopSelf();
    }

    /**
     * Builds a minimal channel notification for startForeground; the channel id and name are the
     * application label, or the package name if the label lookup fails.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static class NotificationHelper {

        private static String createNotificationChannel(Service context) {
            String appName = context.getPackageName();
            try {
                // On NameNotFoundException the package name set above stays as the channel id.
                appName = (String) context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.MATCH_UNINSTALLED_PACKAGES));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Notification channels are available in OREO and higher.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_MIN keeps the notification unobtrusive; creating a channel whose id
            // already exists does not add a second one, so repeated starts reuse the same channel.
            NotificationChannel channel = new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_MIN); // 매우낮은 중요도

            // 진동없이
            channel.setVibrationPattern(new long[]{0L});

            // 등록
            notificationManager.createNotificationChannel(channel);

            // 채널 아이디를 반환
            return appName;
        }

        private static Notification createNotification(Service context, String channelId) {
            // A 1x1 ARGB_8888 bitmap starts fully transparent and serves as the small icon that a
            // valid foreground notification requires.
            Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            // Notification 객체 구성
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setSmallIcon(Icon.createWithBitmap(image));

            final Notification notification = builder.build();
            return notification;
        }

        /**
         * The order matters: the channel must exist before startForeground posts the notification
         * that names it, with id 1.
         */
        public static void startForegroundNotification(Service context) {

            // channel id 생성 및 반환
            final String channelId = createNotificationChannel(context);
            // notification 객체 생성
            final Notification notification = createNotification(context, channelId);
            // foreground 시작
            context.startForeground(1, notification);
        }
    }
}
