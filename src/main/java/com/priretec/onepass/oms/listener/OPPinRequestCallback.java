package com.priretec.onepass.oms.listener;

import android.os.Bundle;

/**
 * Hands the PIN the app took back to the authenticator.
 */
public interface OPPinRequestCallback {
    /**
     * Called once the app has the PIN; value holds its bytes.
     */
    void onResponsePin(byte[] value, Bundle extra);
}
