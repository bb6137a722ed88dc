/*
 * A background service that starts a thread running MonitorRunnable when it is created. It stops
 * that thread when it is destroyed by clearing the shared running flag. It does not support
 * binding and only logs on each start command.
 */
package com.dalleria.wellavik_anticapture.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;

public class MonitorService extends Service {
    static final String logTag;
    boolean running;
    private String statusText;
    private Thread monitorThread;

    static {
        logTag = "";
    }

    public MonitorService() {
        super();
        this.statusText = "";
        this.running = true;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Log.d(MonitorService.logTag, SecurityPrefs.decodeString(""));
        this.running = true;
        this.monitorThread = new Thread(new MonitorRunnable(this));
        this.monitorThread.start();
    }

    public void onDestroy() {
        super.onDestroy();
        // The thread sees this at its next loop check, up to a second later.
        this.running = false;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(MonitorService.logTag, AntiCaptureResultCode.decodeString(""));
        // 1 is Service.START_STICKY, so the system recreates the service if it is killed.
        return 1;
    }
}
