/*
 * Forwards each message posted to this handler on to the background scan activity. It holds the
 * activity only through a weak reference, so the handler does not keep the activity in memory.
 * Messages that arrive after the activity is collected are dropped.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class BackgroundScanHandler extends Handler
{
    public final WeakReference activityRef;
    
    public BackgroundScanHandler(final BackgroundScanActivity backgroundScanActivity) {
        this.activityRef = new WeakReference<>(backgroundScanActivity);
    }
    
    public final void handleMessage(final Message message) {
        final BackgroundScanActivity activity = (BackgroundScanActivity)this.activityRef.get();
        if (activity != null) {
            BackgroundScanActivity.dispatchMessageFor(activity, message);
        }
    }
}
