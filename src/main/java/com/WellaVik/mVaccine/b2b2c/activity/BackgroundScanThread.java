/*
 * Runs the background scan on its own thread while holding the activity's shared scanLock. It
 * first initialises the native loader. If SmartMedicJni reports itself loaded, it installs an
 * UpdateSession as the root scanner, clears the three status flags and sets the global running
 * flags. It then follows one of two paths chosen by ToastHelper.scanMode, and both end in
 * startScanFlow before the lock is released. performScanChecks is the helper both paths call to
 * query the root scanner, set the finished flag and possibly report the app. If the engine is not
 * loaded, the activity is closed with result 1000.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.solrelia.smartmedic.core.SmartMedicJni;

import app.display.Logger;
import app.display.NativeLoader;

import app.update.UpdateSession;

import h1.KeyTable;

import app.apps.AppInfo;
import app.apps.AppUtils;
import app.apps.ScanNotifier;
import app.apps.ToastHelper;
import app.apps.XorDecoder2;

public final class BackgroundScanThread extends Thread
{
    public final BackgroundScanActivity activity;
    
    public BackgroundScanThread(final BackgroundScanActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Queries the root scanner only when notify or deep scan is enabled. It sets scannerReady when
     * notify is on and the scanner is not started, and rootCheckDone when deep scan is on and the
     * scanner is not finished. If either flag is set, it marks the scan finished and reloads the
     * scan manager. Any exception in this block is printed and swallowed, so the report step below
     * still runs.
     */
    private void performScanChecks() {
        if (BackgroundScanActivity.isNotifyEnabled(this.activity) || BackgroundScanActivity.isDeepScan(this.activity)) {
            try {
                BackgroundScanActivity.getRootScanner(this.activity).isReady();
                BackgroundScanActivity.getRootScanner(this.activity).isDone();
                try {
                    // A failure to look up or set the message string is ignored, so the start,
                    // stop and flag steps still run.
                    BackgroundScanActivity.getRootScanner(this.activity).setMessage(this.activity.getString(BackgroundScanActivity.getResourceIdFor(this.activity, KeyTable.decode(""), XorDecoder2.decodeString(""))));
                }
                catch (Exception ex) {}
                if (BackgroundScanActivity.isNotifyEnabled(this.activity) || BackgroundScanActivity.isDeepScan(this.activity)) {
                    BackgroundScanActivity.getRootScanner(this.activity).start();
                    BackgroundScanActivity.getRootScanner(this.activity).stop();
                }
                if (BackgroundScanActivity.isNotifyEnabled(this.activity) && !BackgroundScanActivity.getRootScanner(this.activity).isStarted()) {
                    BackgroundScanActivity.setScannerReady(this.activity, true);
                }
                if (BackgroundScanActivity.isDeepScan(this.activity) && !BackgroundScanActivity.getRootScanner(this.activity).isFinished()) {
                    BackgroundScanActivity.setRootCheckDone(this.activity, true);
                }
                if (BackgroundScanActivity.isScannerReady(this.activity) || BackgroundScanActivity.isRootCheckDone(this.activity)) {
                    BackgroundScanActivity.setScanFinished(this.activity, true);
                    BackgroundScanActivity.getScanManager().reload();
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        // run clears the finished flag just before calling this method. So the app is reported
        // with the last error only when the block above set that flag and the warned flag is also
        // on.
        if (BackgroundScanActivity.isScanFinished(this.activity) && BackgroundScanActivity.isWarned(this.activity)) {
            AppUtils.reportApp(this.activity.getApplicationContext(), BackgroundScanActivity.getLastError(this.activity));
        }
    }
    
    public void run() {
        // The lock is held for the whole scan and released on each of the four exits below: two
        // failed-scan returns, the normal end and the not-loaded branch. Any new return path must
        // unlock it too.
        BackgroundScanActivity.scanLock.lock();
        try {
        	// A loader failure is only printed. The SmartMedicJni.loaded check below decides
        	// whether any scan happens.
        	NativeLoader.initialize(this.activity.getApplicationContext());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        Logger.log(BackgroundScanActivity.getTag(), new StringBuilder().insert(0, KeyTable.decode("")).append(SmartMedicJni.loaded).toString());
        Logger.log(BackgroundScanActivity.getTag(), XorDecoder2.decodeString(""));
        if (SmartMedicJni.loaded) {
            BackgroundScanActivity.setRootScanner(this.activity, new UpdateSession(this.activity.getApplicationContext()));
            if (BackgroundScanActivity.getScanFlags(this.activity) != null) {
                BackgroundScanActivity.getRootScanner(this.activity).setTarget(BackgroundScanActivity.getScanFlags(this.activity));
            }
            // Clearing the three flags here means performScanChecks sees only what it sets during
            // this run.
            BackgroundScanActivity.setScanFinished(this.activity, false);
            BackgroundScanActivity.setScannerReady(this.activity, false);
            BackgroundScanActivity.setRootCheckDone(this.activity, false);
            // Both global flags are cleared again on every exit of the loaded branch. The
            // not-loaded branch never sets them.
            AppInfo.backgroundScanRunning = true;
            AppInfo.backgroundScanActive = true;
            // A pending title, when present, takes precedence over the scan type for the scanner's
            // initial status.
            if (BackgroundScanActivity.getPendingTitle(this.activity) != null) {
                BackgroundScanActivity.getRootScanner(this.activity).setStatus(BackgroundScanActivity.getPendingTitle(this.activity));
            }
            else {
                BackgroundScanActivity.getRootScanner(this.activity).setProgress(BackgroundScanActivity.getScanType(this.activity));
            }
            if (BackgroundScanActivity.isShowNotification(this.activity)) {
                // Message 12 goes to the activity's handler, followed by a one-second pause before
                // the scan continues. An interrupt only cuts the pause short.
                BackgroundScanActivity.getHandler(this.activity).sendEmptyMessage(12);
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
            }
            Logger.log(BackgroundScanActivity.getTag(), KeyTable.decode(""));
            // Mode 0 runs the checks, reports status 102, runs the cached check and then one
            // blocking scan, and leaves the activity open. Any other mode may finish the activity
            // first and runs an early blocking scan with true. It then repeats the checks, reports
            // 101 and runs the full scan, and on success finishes the activity and reports 103.
            if (ToastHelper.scanMode == 0) {
                performScanChecks();
                try {
                    BackgroundScanActivity.reportStatus(this.activity, 102);
                }
                catch (Exception ex3) {
                    ex3.printStackTrace();
                }
                BackgroundScanActivity.runCachedCheck(this.activity);
                final boolean completed = BackgroundScanActivity.runScanBlocking(this.activity, false);
                Logger.log(BackgroundScanActivity.getTag(), new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(completed).toString());
                // A false result clears the flags, releases the lock and resets the global flags.
                // run then returns without calling startScanFlow.
                if (!completed) {
                    BackgroundScanActivity.setScanFinished(this.activity, false);
                    BackgroundScanActivity.setScannerReady(this.activity, false);
                    BackgroundScanActivity.setRootCheckDone(this.activity, false);
                    BackgroundScanActivity.scanLock.unlock();
                    AppInfo.backgroundScanActive = false;
                    AppInfo.backgroundScanRunning = false;
                    return;
                }
                Logger.log(BackgroundScanActivity.getTag(), KeyTable.decode(""));
            }
            else {
                // When started from boot, the activity is finished with result 1400 before any
                // scanning. The thread keeps running and keeps using the activity reference.
                if (this.activity.fromBoot) {
                    this.activity.finishing = true;
                    this.activity.setResult(1400);
                    this.activity.finish();
                }
                // The first blocking scan passes true. A true result finishes the activity with
                // 1400, but the checks and the full scan still follow.
                final boolean earlyResult = BackgroundScanActivity.runScanBlocking(this.activity, true);
                Logger.log(BackgroundScanActivity.getTag(), new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(earlyResult).toString());
                if (earlyResult) {
                    this.activity.finishing = true;
                    this.activity.setResult(1400);
                    this.activity.finish();
                }
                performScanChecks();
                try {
                    BackgroundScanActivity.reportStatus(this.activity, 101);
                }
                catch (Exception ex4) {
                    ex4.printStackTrace();
                }
                BackgroundScanActivity.runCachedCheck(this.activity);
                final boolean completed = BackgroundScanActivity.runScanBlocking(this.activity, false);
                Logger.log(BackgroundScanActivity.getTag(), new StringBuilder().insert(0, KeyTable.decode("")).append(completed).toString());
                if (!completed) {
                    BackgroundScanActivity.setScanFinished(this.activity, false);
                    BackgroundScanActivity.setScannerReady(this.activity, false);
                    BackgroundScanActivity.setRootCheckDone(this.activity, false);
                    BackgroundScanActivity.scanLock.unlock();
                    AppInfo.backgroundScanActive = false;
                    AppInfo.backgroundScanRunning = false;
                    return;
                }
                // After a successful full scan in this mode, the activity is finished with 1400
                // before status 103 is reported.
                this.activity.finishing = true;
                this.activity.setResult(1400);
                this.activity.finish();
                try {
                    BackgroundScanActivity.reportStatus(this.activity, 103);
                }
                catch (Exception ex5) {
                    ex5.printStackTrace();
                }
            }
            Logger.log(BackgroundScanActivity.getTag(), XorDecoder2.decodeString(""));
            // This tail is shared by both modes. The flags are cleared again before startScanFlow,
            // and only then are the lock and the global flags released.
            BackgroundScanActivity.setScanFinished(this.activity, false);
            BackgroundScanActivity.setScannerReady(this.activity, false);
            BackgroundScanActivity.setRootCheckDone(this.activity, false);
            BackgroundScanActivity.startScanFlow(this.activity);
            Logger.log(BackgroundScanActivity.getTag(), KeyTable.decode(""));
            BackgroundScanActivity.scanLock.unlock();
            AppInfo.backgroundScanActive = false;
            AppInfo.backgroundScanRunning = false;
            Logger.log(BackgroundScanActivity.getTag(), XorDecoder2.decodeString(""));
        }
        else {
            // Native engine not loaded: close without scanning
            this.activity.finishing = true;
            // Result 1000 marks the engine-not-loaded case. The lock is released here because this
            // branch never reaches the unlock in the loaded path.
            ScanNotifier.finishWithResult(this.activity, 1000);
            this.activity.finish();
            BackgroundScanActivity.scanLock.unlock();
        }
    }
}
