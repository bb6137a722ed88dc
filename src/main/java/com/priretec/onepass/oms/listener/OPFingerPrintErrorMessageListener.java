package com.priretec.onepass.oms.listener;

/**
 * Set by the app to word the fingerprint error messages itself.
 */
public interface OPFingerPrintErrorMessageListener {
    /**
     * Returns the text to show for this error.
     */
    CharSequence onAuthenticationError(int errorCode, String errorString, int failCount);
}
