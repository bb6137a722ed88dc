/*
 * Keeps the PIN request and PIN validation listeners and a flag for sending failed authentication
 * to the server, all in static fields shared across the process.
 */
package com.priretec.onepass.oms.api;

import com.priretec.onepass.oms.listener.OPPinRequestListener;
import com.priretec.onepass.oms.listener.OPPinValidateListener;

public class OMSPinManager {

    /**
     * Null until a setter runs, so the getters return null before then.
     */
    private static OPPinRequestListener mPinRequestListener;
    private static OPPinValidateListener mPinValidateListener;
    private static boolean mIsSendFailAuthToServer;

    public static OPPinRequestListener getPinRequestListener() {
        return mPinRequestListener;
    }

    public static OPPinValidateListener getPinValidateListener() {
        return mPinValidateListener;
    }

    public static boolean isSendFailAuthToServer() {
        return mIsSendFailAuthToServer;
    }

    /**
     * Despite its verb-like name, this only stores the flag; it starts false, the default for a
     * static boolean.
     */
    public static void sendFailAuthToServer(boolean isSendFailAuthToServer) {
        mIsSendFailAuthToServer = isSendFailAuthToServer;
    }

    public static void setPinRequestListener(OPPinRequestListener pinRequestListener) {
        mPinRequestListener = pinRequestListener;
    }

    public static void setPinValidateListener(OPPinValidateListener pinValidateListener) {
        mPinValidateListener = pinValidateListener;
    }

}
