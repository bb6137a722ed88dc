package com.priretec.onepass.oms.listener;

import android.os.Bundle;

/**
 * The app's answer to a PIN check.
 */
public interface OPPinValidateCallback {
    /**
     * onSuccess accepts the PIN; onFailure refuses it with message.
     */
    void onSuccess(Bundle params);

    void onFailure(String message, Bundle params);
}
