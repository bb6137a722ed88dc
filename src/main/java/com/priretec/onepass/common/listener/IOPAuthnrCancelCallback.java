/*
 * Callback passed to onAuthnrStart so the receiver can signal a cancel.
 */
package com.priretec.onepass.common.listener;

public interface IOPAuthnrCancelCallback {
    void onAuthnrCancel();
}
