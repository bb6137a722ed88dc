package com.priretec.onepass.oms.listener;

/**
 * Set by the app to check a new PIN against its own rules.
 */
public interface OPPinValidateListener {
    /**
     * Check pin, then answer through callback's onSuccess or onFailure.
     */
    void onValidate(byte[] pin, OPPinValidateCallback callback);
}
