/*
 * Runs a foreground scan on its own thread under ScanActivity's shared scanLock. It clears the
 * re-scan, stop and database flags and sets the scanner's initial status. When update checking or
 * malware allowance is on, it queries the scanner and may set those flags and reload the shared
 * scanner. It may then report the app, posts messages 12 and 11 when auto start is on, and runs
 * the engine update. Finally it clears the flags and runs the license check and the scan before
 * releasing the lock.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import f1.ExtraNames;

import app.apps.AppInfo;
import app.apps.AppUtils;
import app.apps.PrefsStore;

public final class ScanThread extends Thread
{
    public final ScanActivity activity;
    
    public ScanThread(final ScanActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        ScanActivity.setReScan(this.activity, false);
        ScanActivity.setStopRequested(this.activity, false);
        ScanActivity.setDbReady(this.activity, false);
        ScanActivity.scanLock.lock();
        AppInfo.scanRunning = true;
        if (ScanActivity.getExtraData(this.activity) != null) {
            ScanActivity.getScanner(this.activity).setStatus(ScanActivity.getExtraData(this.activity));
        }
        else {
            ScanActivity.getScanner(this.activity).setProgress(ScanActivity.getPollingMode(this.activity));
        }
        if (ScanActivity.isCheckUpdate(this.activity) || ScanActivity.isAllowMalware(this.activity)) {
            try {
                final boolean ready = ScanActivity.getScanner(this.activity).isReady();
                // Message 14 is posted when the scanner reports not done. The earlier ready result
                // decides whether the start, stop and flag steps below run.
                if (!ScanActivity.getScanner(this.activity).isDone()) {
                    this.activity.handler.sendEmptyMessage(14);
                }
                try {
                    ScanActivity.getScanner(this.activity).setMessage(this.activity.getString(this.activity.getResourceId(PrefsStore.decodeString(""), ExtraNames.decode(""))));
                }
                catch (Exception ex) {}
                if (ready && (ScanActivity.isCheckUpdate(this.activity) || ScanActivity.isAllowMalware(this.activity))) {
                    ScanActivity.getScanner(this.activity).start();
                    ScanActivity.getScanner(this.activity).stop();
                }
                if (ready && ScanActivity.isCheckUpdate(this.activity) && !ScanActivity.getScanner(this.activity).isStarted()) {
                    ScanActivity.setStopRequested(this.activity, true);
                }
                if (ready && ScanActivity.isAllowMalware(this.activity) && !ScanActivity.getScanner(this.activity).isFinished()) {
                    ScanActivity.setDbReady(this.activity, true);
                }
                // Either flag marks a re-scan and reloads the shared scanner. Together with the
                // system-app check below, this decides whether the app is reported.
                if (ScanActivity.isStopRequested(this.activity) || ScanActivity.isDbReady(this.activity)) {
                    ScanActivity.setReScan(this.activity, true);
                    ScanActivity.getSharedScanner().reload();
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        if (ScanActivity.isReScan(this.activity) && ScanActivity.isSystemApp(this.activity)) {
            AppUtils.reportApp(this.activity.getApplicationContext(), ScanActivity.getPolicyKey(this.activity));
        }
        if (ScanActivity.isAutoStart(this.activity)) {
            // A one-second pause separates message 12 from message 11. An interrupt only shortens
            // the pause.
            this.activity.handler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex3) {
                ex3.printStackTrace();
            }
            this.activity.handler.sendEmptyMessage(11);
        }
        try {
            // A failed engine update is printed but does not stop the license check and scan.
            ScanActivity.runEngineUpdate(this.activity);
        }
        catch (Exception ex4) {
            ex4.printStackTrace();
        }
        // The flags are cleared again, so their values from the checks above are used only by the
        // report step.
        ScanActivity.setReScan(this.activity, false);
        ScanActivity.setStopRequested(this.activity, false);
        ScanActivity.setDbReady(this.activity, false);
        ScanActivity.runLicenseCheck(this.activity);
        ScanActivity.runScan(this.activity);
        // The lock is released and scanRunning cleared only after runScan returns.
        ScanActivity.scanLock.unlock();
        AppInfo.scanRunning = false;
    }
}
