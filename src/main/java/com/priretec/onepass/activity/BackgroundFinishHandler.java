/*
 * Finishes whichever OPBackgroundActivity the static weak reference still holds, with no closing
 * animation, then clears the reference so later messages find nothing to finish.
 */
package com.priretec.onepass.activity;

import android.app.Activity;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;

class BackgroundFinishHandler extends OPHandler {

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The reference is null until some onCreate has run, so finishBackground called earlier
        // does nothing.
        if (OPBackgroundActivity.activityRef == null) {
            return;
        }
        Activity backgroundActivity = OPBackgroundActivity.activityRef.get();
        if (backgroundActivity != null) {
            backgroundActivity.finish();
            backgroundActivity.overridePendingTransition(0, 0);

        }
        OPBackgroundActivity.activityRef.clear();
    }
}
