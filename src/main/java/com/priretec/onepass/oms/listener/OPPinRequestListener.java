package com.priretec.onepass.oms.listener;

import android.os.Bundle;

/**
 * Set by the app to take the PIN itself instead of the PIN screen.
 */
public interface OPPinRequestListener {
    /**
     * Take the PIN, then answer through callback.onResponsePin.
     */
    void onRequestPin(Bundle extra, OPPinRequestCallback callback);
}
