/*
 * Start and finish notices, each with a view, a view type and a trace-log bundle; the start notice
 * also gets a cancel callback.
 */
package com.priretec.onepass.common.listener;

import android.os.Bundle;
import android.view.View;

public interface IOPAuthnrStatusListener {
    void onAuthnrStart(final View view, final int viewType, final IOPAuthnrCancelCallback callback, final Bundle traceLog);
    void onAuthnrFinish(final View view, final int viewType, final Bundle traceLog);
}
