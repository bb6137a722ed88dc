/*
 * Holds process-wide constants and settings for the biometric pass flow: map keys for request
 * data, the two verify types, and integer step codes. Several fields are not final, so any code
 * can reassign them, and every reader sees the latest value.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

public class SPassConfig {

    /**
     * Not final, unlike the keys below; reassigning these changes the value for all later readers
     * in the process.
     */
    public static String AUTH_CODE = "1212";
    public static int CA_INFO_CODE = 12;
    public static String CA_INFO_ADDRESS = "1212";

    public static final String SPASS_KEY_APP_ID = "service_appid";
    public static final String SPASS_KEY_USER_ID = "service_userid";
    public static final String SPASS_KEY_CERTIFICATE = "certificate";
    public static final String SPASS_KEY_EVENT_ID = "service_eventid";
    public static final String SPASS_KEY_PLAIN = "plain";
    public static String REF_NUM = "1212";

    /**
     * Mutable shared flag that starts as true.
     */
    public static boolean IS_REG = true;

    public static final int SPASS_VERIFY_TYPE_FINGER = 1;
    public static final int SPASS_VERIFY_TYPE_IRIS = 2;

    /**
     * Step codes are not unique: sBind and sComplete are both 1, and sPrepareBind and sProcess are
     * both 0, so a comparison against one of them also matches its twin.
     */
    public static final int sBind = 1;
    public static final int sDeleteCert = 108;
    public static final int sComplete = 1;
    public static final int sPrepareUnbind = 4;
    public static final int sActivateLicense = 9;
    public static final int sPrepareAuth = 2;
    public static final int sReissueCert = 102;
    public static final int sSign = 6;
    public static final int sConfirmSA = 8;
    public static final int sGetState = 7;
    public static final int sP7sign = 105;
    public static final int sOcsp = 107;
    public static final int sPrepareBind = 0;
    public static final int sIssueCert = 101;
    public static final int sUpdateCert = 103;
    public static final int sProcess = 0;
    public static final int sAuth = 3;
    public static final int sRevokeCert = 104;
    public static final int sP7verify = 106;
    public static final int sUnbind = 5;
    public static final int sUnknown = -1;

}
