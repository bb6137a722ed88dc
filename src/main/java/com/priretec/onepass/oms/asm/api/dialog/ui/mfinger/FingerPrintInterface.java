/*
 * Interface of four void callbacks; only passError carries an int code and message.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

public interface FingerPrintInterface {
    void onOk();
    void passError(int code, String errMsg);
    void onCancel();
    void onLockout();
}
