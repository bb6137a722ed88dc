package com.dalleria.wellavik_anticapture.manager;

import android.app.Activity;

import com.dalleria.wellavik_anticapture.a.ScreenCaptureGuard;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;
import com.dalleria.wellavik_anticapture.overlay.ScreenCaptureOverlay;

/**
 * Keeps the capture overlay in step with the results reported for an activity. Result codes other
 * than the two below are ignored.
 */
class ActivityRestoreListener implements ICallbackListener {
    final AntiCaptureManager manager;
    final Activity activity;

    ActivityRestoreListener(AntiCaptureManager manager, Activity activity) {
        super();
        this.manager = manager;
        this.activity = activity;
    }

    /**
     * -50 re-shows the overlay only while remote control is blocked. If it is not blocked, the
     * else-if below does not match and nothing changes. The old overlay is hidden first, so at
     * most one is shown. No new overlay is shown when drawing overlays is not allowed.
     */
    public void onCompleted(int resultCode, String message) {
        if((resultCode == -50) && (SecurityPrefs.isRemoteControlBlocked(this.manager.context))) {
            ScreenCaptureOverlay.hideOverlay();
            if(ScreenCaptureGuard.canDrawOverlay(this.manager.context)) {
                ScreenCaptureOverlay.showOverlay(this.manager.context, this.activity, "BLACK");
            }
        }
        else if(resultCode == -55) {
            ScreenCaptureOverlay.hideOverlay();
        }
    }
}
