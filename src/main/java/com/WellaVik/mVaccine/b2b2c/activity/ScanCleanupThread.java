/*
 * Shuts down the scan activity's engine on a separate thread when one exists. It logs the shutdown
 * only while ToastHelper.paused is set, and does nothing when there is no engine.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.util.Log;

import h1.KeyTable;

import app.apps.ToastHelper;

public final class ScanCleanupThread extends Thread
{
    public final ScanActivity activity;
    
    public ScanCleanupThread(final ScanActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        if (ScanActivity.getScanEngine(this.activity) != null) {
            ScanActivity.getScanEngine(this.activity).shutdown();
            if (ToastHelper.paused) {
                Log.d(ScanActivity.getLogTag(), KeyTable.decode(""));
            }
        }
    }
}
