/*
 * Collects constants used by this package: AAID strings, both grouped into arrays and held as
 * single names, dialog result codes, key strings for result values and intent extras, and two MIME
 * types.
 */
package com.priretec.onepass.oms.asm;

public class ASMConst {

    /**
     * The aaids arrays are public, static and not final, so any code can replace them or change
     * their entries at runtime; they hold four, eight, one and three entries.
     */
    public static String[] aaids = new String[]{
            "",
            "",
            "",
            ""
    };

    public static String[] aaidsInAuthnr = new String[]{
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    public static String[] aaidsInTee = new String[]{"" };

    public static String[] aaidsPrivAuthnr = new String[]{"",
            "",
            ""
    };

    public static final String AAID_PIN_0002 = "";
    public static final String AAID_PIN_0003 = "";
    public static final String AAID_PIN_0004 = "";

    public static final String AAID_PATTERN_0004 = "";
    public static final String AAID_PATTERN_0052 = "";
    public static final String AAID_PATTERN_0054 = "";
    public static final String AAID_PATTERN_0058 = "";

    public static final String AAID_SILENT_0090 = "";
    public static final String AAID_IRIS_0070= "";

    public static final String AAID_MFINGER_0020 = "";
    public static final String AAID_MFINGER_0021 = "";
    public static final String AAID_MFINGER_0022 = "";
    public static final String AAID_MFINGER_0023 = "";
    public static final String AAID_MFINGER_0120 = "";
    public static final String AAID_MFINGER_0121 = "";

    /**
     * Plain mutable statics starting at 0 and 1; any class can change them.
     */
    public static int AAIDType = 0;
    public static int TEE_HANDLER = 1;


    /**
     * The codes are not split by sign: success is 0 and cancel is 1, the errors -1 to -3 are
     * negative, but wrap-key-not-found, verify-fail and network-fail use positive 4 to 6, so a
     * test like result < 0 misses those three.
     */
    public static final int DIALOG_RESULT_SUCCESS = 0;
    public static final int DIALOG_RESULT_CANCEL = 1;
    public static final int DIALOG_RESULT_ERROR = -1;
    public static final int DIALOG_RESULT_NOTFOUND_ERROR = -2;
    public static final int DIALOG_RESULT_CUSTOMKEY_NOTFOUND_ERROR = -3;
    public static final int DIALOG_RESULT_WRAPKEY_NOT_FOUND = 4;
    public static final int DIALOG_RESULT_VERIFY_FAIL = 5;
    public static final int DIALOG_RESULT_NETWORK_FAIL = 6;


    public static final String TC_Text = "text/plain";
    public static final String TC_PNG = "image/png";
    public static final String Key_UserCancel = "usercancel";
    public static final String Key_UVToken = "uvtoken";
    public static final String Key_UserConfirm = "userconfirm";
    public static final String Key_FinalResult = "final_result";
    public static final String Key_UserNameIndex = "usernameindex";

    // Error key
    public static final String Key_LicenseError = "licensefail";
    public static final String Key_InternalError = "internalerror";
    public static final String Key_NetWorkError = "networkerror";
    public static final String Key_VerifyFail = "verifyfail";

    /**
     * Paired keys that carry an internal failure's code and its message text.
     */
    public static final String Key_InternalErrorCode = "internalerrorcode";
    public static final String Key_InternalErrorMessage = "internalerrormessage";

    public static final String Key_SamSungPassFail = "samsungfail";
    public static final String Key_SamSungPassFailCode = "samsungfailcode";

    /**
     * The string values differ from the constant names, for example Key_WrapNotFound is wrapfail
     * and Key_CustomKeyNotFound is customkeyfail.
     */
    public static final String Key_WrapNotFound = "wrapfail";
    public static final String Key_CustomKeyNotFound = "customkeyfail";

    // Extras
    public static final String Intent_Message_Name = "message";
}
