/*
 * A handler that finishes a MainProcessor job with values captured at construction. After the base
 * handling of any arriving message, it calls completeJob with the stored code, text and bundle,
 * and ignores the message's own contents.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;

class OPDelayedMessageHandler extends OPHandler {
    final MainProcessor owner;
    final int what;
    final String text;
    final Bundle data;

    OPDelayedMessageHandler(MainProcessor processor, int what,
                                String text, Bundle data) {
        this.owner = processor;
        this.what = what;
        this.text = text;
        this.data = data;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        this.owner.completeJob(this.what, this.text, this.data);
    }
}
