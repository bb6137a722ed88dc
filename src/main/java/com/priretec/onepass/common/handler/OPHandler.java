/*
 * Handler bound to the main looper, so work posted to it runs on the main thread.
 */
package com.priretec.onepass.common.handler;

import android.os.Handler;
import android.os.Looper;

public class OPHandler extends Handler {

    public OPHandler() {
        super(Looper.getMainLooper());
    }
}
