/*
 * Defines the integer result codes for the biometric pass flow as plain constants, with no lookup
 * or message mapping. Codes 0 to 2 sit apart from the rest. Most other codes are offsets from a
 * base value, so each family stays in its own numeric range. For example, NO_CERT_DATA is 1000 +
 * 11 = 1011, and IRIS_AUTHENTICATE_FAIL is 3000 + 9 = 3009.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

public class SPassError {


    public final static int NO_ERROR = 0;
    public final static int NO_SUPPORT_AUTHENTICATOR = 1;
    public final static int NO_ENABLE_DEVICE = 2;


    /**
     * Base for the general failures. Offsets are not declared in numeric order, so a new code must
     * be checked against every existing offset before reuse.
     */
    public final static int COMMON_ERROR_CODE = 1000;
    public final static int NO_EVENT_ID = COMMON_ERROR_CODE +1;
    public final static int NO_USER_ID = COMMON_ERROR_CODE +2;
    public final static int NO_APP_ID = COMMON_ERROR_CODE +3;
    public final static int NO_WRAPED_DATA = COMMON_ERROR_CODE +4;
    public final static int NO_AUTHTOKEN = COMMON_ERROR_CODE +5;
    public final static int INVALID_SUBJOB = COMMON_ERROR_CODE +6;
    public final static int WRAPKEY_CREATE_FAIL = COMMON_ERROR_CODE +7;
    public final static int NO_IRIS_CHANGE = COMMON_ERROR_CODE +8;
    public final static int NO_CERT_DATA = COMMON_ERROR_CODE +11;
    public final static int INITAILZE_FAIL = COMMON_ERROR_CODE +12;
    public final static int KEYSTORE_FAIL = COMMON_ERROR_CODE +13;
    public final static int FINGERPRINT_FAIL = COMMON_ERROR_CODE +14;
    public final static int IRIS_FAIL = COMMON_ERROR_CODE +15;
    public final static int DELETE_CERT_FAIL = COMMON_ERROR_CODE +16;
    public final static int NO_CERT_INFO = COMMON_ERROR_CODE +21;
    public final static int NO_ACTIVATE_PASS_LICENSE = COMMON_ERROR_CODE +22;
    public final static int SAMSUNGACCOUNT_FAIL = COMMON_ERROR_CODE +23;
    public final static int NO_ACTIVATE_PASS_SERVICE = COMMON_ERROR_CODE +24;
    public final static int NO_SUPPORTEED_DEVICE = COMMON_ERROR_CODE +25;
    public final static int NOT_REGISTRATED_SPASS = COMMON_ERROR_CODE +26;
    public final static int NO_PLAIN_INFO = COMMON_ERROR_CODE +27;
    public final static int NO_ADDITIONAL_INFO = COMMON_ERROR_CODE +28;
    public final static int NOT_INSTALLED_FW = COMMON_ERROR_CODE +29;

    /**
     * These four fill offsets 17 to 20, between FINGERPRINT_FAIL-range codes above, for example
     * TOO_MANY_CERT = 1018.
     */
    public final static int NOT_FOUND_CERT = COMMON_ERROR_CODE +19;
    public final static int TOO_MANY_CERT = COMMON_ERROR_CODE +18;
    public final static int NOT_FOUND_ISSUECERT_SUBJECTDN = COMMON_ERROR_CODE +20;
    public final static int NOT_SUPPORTED_VERSION = COMMON_ERROR_CODE +17;

    public final static int P7SIGN_FAIL = COMMON_ERROR_CODE +10;
    /**
     * Separate bases for iris and fingerprint families; only the iris base has a derived code
     * here.
     */
    public final static int IRIS_ERROR_CODE = 3000;
    public final static int IRIS_AUTHENTICATE_FAIL = IRIS_ERROR_CODE +9;
    public final static int FINGER_NEW_ERROR_CODE = 10000;
    public final static int FINGER_ERROR_CODE = 2000;
}
