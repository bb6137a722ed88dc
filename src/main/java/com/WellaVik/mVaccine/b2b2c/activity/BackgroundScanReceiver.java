/*
 * Listens for broadcasts and reacts only when the action matches one expected value. It then posts
 * a notification for the background scan activity: a result notification when the scan manager
 * holds any detected items, and a scan notification otherwise.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.apps.XorDecoder2;

public final class BackgroundScanReceiver extends BroadcastReceiver
{
    public final BackgroundScanActivity activity;
    
    public BackgroundScanReceiver(final BackgroundScanActivity activity) {
        this.activity = activity;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        byte b = -1;
        // The hash switch is only a quick pre-check and equals confirms the match. For any other
        // action b stays -1 and onReceive returns early.
        switch (action.hashCode()) {
            case -1858789552: {
                if (action.equals(XorDecoder2.decodeString(""))) {
                    b = 0;
                    break;
                }
                break;
            }
        }
        if (b != 0) {
            return;
        }
        if (BackgroundScanActivity.getScanManager().getDetectedItems().size() > 0) {
            BackgroundScanActivity.postResultNotificationFor(this.activity);
            return;
        }
        BackgroundScanActivity.postScanNotificationFor(this.activity);
    }
}
