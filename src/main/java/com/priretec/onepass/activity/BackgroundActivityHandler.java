/*
 * Tears down the background activity whenever this handler receives a message. It never looks at
 * the message's what or data. It detaches the activity's lifecycle observer, releases and drops
 * its processor, and finishes it. It works directly on OPBackgroundActivity's package-private
 * lifeCycle and authProcessor fields, so those fields are shared with the activity.
 */
package com.priretec.onepass.activity;

import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

class BackgroundActivityHandler extends OPHandler {
    final OPBackgroundActivity activity;

    BackgroundActivityHandler(OPBackgroundActivity redirectionActivity) {
        this.activity = redirectionActivity;
    }

    /**
     * OPBackgroundActivity gives this handler to its processor through setHandler, so messages
     * sent from there drive the teardown.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);


        OnePassLogger.d("OPBackgroundActivity", UAFProcessor.decodeXor(""), OPBioAuthKeyManager.decodeString(""));

        if (activity.lifeCycle != null) {
            activity.lifeCycle.removeObserver();
        }

        // Nulling the field after release2 means onStopBackground, onPause and any repeated
        // message skip the processor, since each of them checks for null first.
        if (activity.authProcessor != null) {
            activity.authProcessor.release2();
            activity.authProcessor = null;
        }

        activity.finish();

        OnePassLogger.d("OPBackgroundActivity", UAFProcessor.decodeXor(""), OPBioAuthKeyManager.decodeString(""));
    }
}
