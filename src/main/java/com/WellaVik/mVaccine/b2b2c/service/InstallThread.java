/*
 * Runs one native-backed scan of the target on a background thread and then shuts the owning
 * service down. The thread initialises the native loader and, only if the native library reports
 * itself loaded, builds a scanner and sets its flag from a device check and the force option. It
 * then asks the scanner for a result string for the target. A non-empty result is stored in the
 * database once per target, and a scan intent carrying the notify, silent and autoStart options is
 * broadcast and dispatched. The database helper opened in the constructor is released at the end
 * of run, before the service is stopped.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.content.Intent;

import com.solrelia.smartmedic.core.SmartMedicJni;

import app.apps.AppInfo;
import app.apps.AppUtils;
import apps.CellAnimatorListener;
import app.apps.DatabaseHelper;
import app.apps.ScanNotifier;
import app.display.Logger;
import app.display.NativeLoader;
import app.display.SettingsStore;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public final class InstallThread extends Thread {

    public DatabaseHelper store;
    public ReentrantLock lock;
    public boolean force = false;
    public String target;
    public boolean notify = true;
    public boolean silent = false;
    public boolean autoStart = false;
    public final OnInstallService service;

    public InstallThread(OnInstallService service, String target, boolean notify, boolean silent, boolean autoStart, boolean force) {
        super();
        this.service = service;
        this.target = target;
        lock = new ReentrantLock();
        // The helper is opened on the thread that constructs this object, with version 2, and is
        // released at the end of run, so each instance is meant for a single run.
        store = DatabaseHelper.getInstance(service.getApplicationContext(), CellAnimatorListener.decodeString(""), null, 2);
        this.force = force;
        this.notify = notify;
        this.silent = silent;
        this.autoStart = autoStart;
    }

    @Override
    public void run() {
        // The lock is a new instance per thread, taken for the whole run and released only after
        // the store is released.
        lock.lock();
        try {
            // Loader failures are only printed; the loaded flag below decides whether any scanning
            // happens, so a failed load goes straight to cleanup.
            NativeLoader.initialize(service.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SmartMedicJni.loaded) {
            Logger.log(OnInstallService.getLogTag(service), CellAnimatorListener.decodeString(""));
            SettingsStore storage = new com.solrelia.smartmedic.core.MalwareScanner(service.getApplicationContext());
            boolean isEmulatedDevice = false;
            // Without the package flag the x86 test decides; with it, the answer is whether a file
            // exists under the app storage directory.
            if (!NativeLoader.hasPackageFlag(service.getApplicationContext())) {
                isEmulatedDevice = NativeLoader.isX86Device(service.getApplicationContext());
            } else {
                File file = new File(AppUtils.getStorageDir(service.getApplicationContext())
                        + CellAnimatorListener.decodeString(""));
                if (file.exists()) {
                    isEmulatedDevice = true;
                }
            }
            Logger.log(OnInstallService.getLogTag(service), CellAnimatorListener.decodeString("") + isEmulatedDevice);
            // When the device check is true, force is ignored and the scanner flag is always set
            // to false.
            if (isEmulatedDevice) {
                storage.setFlag(false);
            } else {
                storage.setFlag(force);
            }
            String records = storage.getValue(target);
            // A null or empty result stores and broadcasts nothing; the thread moves on to
            // cleanup.
            if (records != null && !records.equals("")) {
                Logger.log(OnInstallService.getLogTag(service), CellAnimatorListener.decodeString("") + records);
                // Inserting only when the target is absent keeps repeated scans of the same target
                // from adding duplicate rows.
                if (!store.contains(target)) {
                    store.insertRecord("", target, records, CellAnimatorListener.decodeString(""));
                }
                // With notify on, the intent is always sent; with notify off, it is sent only when
                // the result lacks a marker string. In both cases the 1300 broadcast goes out
                // first when permissions are missing, followed by 1001 and the intent.
                if (notify) {
                    if (!AppInfo.hasPermissions(service.getApplicationContext())) {
                        Logger.log(OnInstallService.getLogTag(service), CellAnimatorListener.decodeString(""));
                        ScanNotifier.broadcastScanResult(service, 1300);
                    }
                    Intent intent = new Intent();
                    intent.putExtra(CellAnimatorListener.decodeString(""), CellAnimatorListener.decodeString(""));
                    intent.putExtra(CellAnimatorListener.decodeString(""), notify);
                    intent.putExtra(CellAnimatorListener.decodeString(""), silent);
                    intent.putExtra(CellAnimatorListener.decodeString(""), autoStart);
                    ScanNotifier.broadcastScanResult(service.getApplicationContext(), 1001);
                    ScanNotifier.handleScanIntent(service, intent);
                } else {
                    if (!records.contains(CellAnimatorListener.decodeString(""))) {
                        if (!AppInfo.hasPermissions(service.getApplicationContext())) {
                            Logger.log(OnInstallService.getLogTag(service), CellAnimatorListener.decodeString(""));
                            ScanNotifier.broadcastScanResult(service, 1300);
                        }
                        Intent intent = new Intent();
                        intent.putExtra(CellAnimatorListener.decodeString(""), CellAnimatorListener.decodeString(""));
                        intent.putExtra(CellAnimatorListener.decodeString(""), notify);
                        intent.putExtra(CellAnimatorListener.decodeString(""), silent);
                        intent.putExtra(CellAnimatorListener.decodeString(""), autoStart);
                        ScanNotifier.broadcastScanResult(service.getApplicationContext(), 1001);
                        ScanNotifier.handleScanIntent(service, intent);
                    }
                }
            }
        }
        // Cleanup runs whether or not the native library loaded, and the service is stopped only
        // after the lock is released.
        if (store != null) {
            store.release();
        }
        lock.unlock();
        service.stop();
    }

}
