package com.eltenor.appiron.suite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.eltenor.appiron.suite.result.AppIronSuiteResult;
import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;
import com.eltenor.appiron.suite.result.info.ModuleInfo;
import com.eltenor.appiron.suite.service.R;

import java.util.Timer;
import java.util.TimerTask;

import util.DetectionListener;
import util.LogStrings;

/**
 * 이 클래스는 백그라운드로 악성코드 탐지를 반복수행하도록 구현된 서비스 객체입니다.
 * <p>
 * AndroidManifest에 {@code <service android:name="com.eltenor.appiron.suite.AppIron301Service" />} 항목의 추가가 필요합니다.
 * <p>
 * 반복 탐지는 지정된 시간 간격으로 수행되며, 그 시간간격은 10초 이상 180초 이하만 유효합니다.
 * 지정된 시간이 범위를 벗어나는 경우 30초로 자동 변경됩니다.
 * <p>
 * 반복 탐지는 자동 업데이트 설정을 포함합니다.
 *
 * <pre class="prettyprint">
 * AppIron301Service appIron;
 * Intent intent = new Intent(context, AppIron301Service.class);
 * context.startForegroundService(intent);
 * context.bindService(intent, new ServiceConnection() {
 *    &#064;Override
 *    public void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
 *        AppIron301Service.LocalBinder binder = (AppIron301Service.LocalBinder) service;
 *        appIron = binder.getInstance();
 *        appIron.setCallback(new DetectionListener() {
 *            public void onDetected(String outcome) {
 *                // TODO: Detected!
 *            }
 *        });
 *    }
 *    &#064;Override
 *    public void onServiceDisconnected(android.content.ComponentName arg0) {
 *        Log.i("appiron", "Service disconnected.");
 *    }
 * }, context.BIND_AUTO_CREATE);
 * </pre>
 */
public class AppIron301Service extends Service {
    private AppIronSuite suite;
    private AppIronSuite.InnerUpdateListener updateListener;
    private Timer timer;
    private boolean restartOnFailure;
    private int periodMillis;
    private int delayMillis;
    private String detectedResult;
    private Context context;
    private AppIronSuiteResult result;
    private DetectionListener callback;
    private TimerTask detectTask;

    public String logTag = "";

    /**
     * AppIron301Service 객체 호출하기 위해 필요한 Binder 구현 클래스
     */
    public class LocalBinder extends Binder {
        /**
         * AppIron301Service 객체 참조를 전달합니다.
         * @return AppIron301Service 객체
         */
        public AppIron301Service getInstance(){
            return AppIron301Service.this ;
        }
    }
    private final IBinder binder = new LocalBinder() ;

    // 서비스가 업데이트 시도를 함에 따라 이후 재시도 시 업데이트는 제외하기 위한 제어 파라미터 값
    private boolean updateRequested = false;
    // 탐지 완료 여부 -> 완료되면 서비스를 종료
    private boolean detected = false;
    // 서비스 onStartCommand() 호출 시 즉시 수행되는 여부 결정을 위한 값
    private boolean started = false;


    private Notification.Builder createNotificationBuilder() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = ModuleInfo.decryptString("");
            builder = new Notification.Builder(this, channelId);
            Intent notiIntent = new Intent(this, Service.class);
            PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0, notiIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(appPendingIntent);

            NotificationManager m = (NotificationManager) getSystemService(ModuleInfo.decryptString(""));
            NotificationChannel c = new NotificationChannel(ModuleInfo.decryptString(""), ModuleInfo.decryptString(""), NotificationManager.IMPORTANCE_DEFAULT);
            m.createNotificationChannel(c);
        } else {
            builder = new Notification.Builder(this.context);
        }
        int iconres = suite.getNotiIconRes();
        builder.setSmallIcon(iconres != 0 ? iconres : R.drawable.appiron_suite_logo);
        String title = suite.getNotiTitle();
        builder.setContentTitle(title != null ? title : "");
        String text = suite.getNotiBody();
        builder.setContentText(text != null ? text : "");
        int d_types = Notification.DEFAULT_ALL;
        builder.setDefaults(d_types);
        builder.setCategory(ModuleInfo.decryptString("")).setPriority(Notification.PRIORITY_HIGH).setVisibility(Notification.VISIBILITY_PUBLIC);

        return builder;
    }

    /**
     * 서비스 최초 생성 시 자동 호출, 내부 구현 및 초기화를 수행
     */
    @Override
    public void onCreate() {
        super.onCreate();
        suite = AppIronSuite.getInstance();
        updateListener = new AppIronSuite.InnerUpdateListener() {
            @Override
            public void onUpdateResult(int i) {
                if (i == 0) {
                    Log.i(logTag, ModuleInfo.decryptString("") + i + LogStrings.decode(""));
                } else {
                    Log.i(logTag, ModuleInfo.decryptString("") + i + LogStrings.decode(""));
                    // 업데이트 시 1회만 시도
                    restartOnFailure = false;
                }
                triggerDetection();
            }
        };
        suite.setInnerUpdateCallBack(updateListener);
        setupTimer();
    }

    /**
     * 서비스가 바인딩된 경우 호출되는 메소드입니다.
     * @param intent 바인딩 Intent
     * @return Local Binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * 서비스가 remove된 경우 호출되는 콜백 메소드입니다.
     * @param rootIntent Intent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (timer != null)
            timer.cancel();
        stopForeground(true);
        stopSelf();
    }
    /**
     * 서비스가 unbind된 경우 호출되는 콜백 메소드입니다.
     * @param intent Intent
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (timer != null)
            timer.cancel();
        stopForeground(true);
        stopSelf();
        return super.onUnbind(intent);
    }

    private void triggerDetection() {
        if (detected) return;
        detectedResult = suite.detect();
        try {
            result = new AppIronSuiteResult(detectedResult);
            if (result.isDetected()) {
                detected = true;
                Log.i(logTag, logTag + ModuleInfo.decryptString("") + detectedResult + ModuleInfo.decryptString(""));
                callback.onDetected(detectedResult);
                if (timer != null)
                    timer.cancel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager m = (NotificationManager) getSystemService(ModuleInfo.decryptString(""));
                    m.deleteNotificationChannel(ModuleInfo.decryptString(""));
                }
                stopForeground(true);
                stopSelf();
            }
        } catch (AppIronSuiteResultException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 서비스로부터 탐지결과를 되돌려 받기 위한 콜백함수를 설정합니다.
     * @param l 탐지결과 콜백함수
     * @see DetectionListener
     */
    public synchronized void setCallback(DetectionListener l) {
        this.callback = l;
    }

    /**
     * 반복 탐지 작업을 구현합니다.
     */
    private void setupTimer() {
        detectTask = new TimerTask() {
            public void run() {
                if (detected) return;

                if (!updateRequested) {
                    suite.update(true);
                    updateRequested = true;
                } else {
                    if (restartOnFailure)
                        suite.update(true);
                    else
                        triggerDetection();
                }
            }
        };
        timer = new Timer();
    }

    /**
     * 반복 탐지 작업을 시작(재개)합니다.
     * @param intent 서비스 Intent
     * @param flags 서비스 플래그
     * @param startId 서비스 ID
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (started) return START_NOT_STICKY;

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        context = this.getApplicationContext();
        periodMillis = intent.getIntExtra(ModuleInfo.decryptString(""), 30);
        if (periodMillis < 10 || periodMillis > 180) {
            periodMillis = 30;
            Log.e(logTag, ModuleInfo.decryptString(""));
        }
        periodMillis *= 1000;
        restartOnFailure = intent.getBooleanExtra(ModuleInfo.decryptString(""), false);
        delayMillis = intent.getIntExtra(ModuleInfo.decryptString(""), 0);
        if (delayMillis < 0 || delayMillis > 10) {
            delayMillis = 0;
            Log.e(logTag, ModuleInfo.decryptString(""));
        }
        delayMillis *= 1000;

        timer.schedule(detectTask, delayMillis, periodMillis);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = createNotificationBuilder().build();
        } else {
            notification = new Notification();
        }
        startForeground(1, notification);

        started = true;
        return Service.START_NOT_STICKY;
    }

    /**
     * 서비스가 종료된 경우 호출되는 콜백함수 구현체
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        stopForeground(true);
        stopSelf();
    }
}
