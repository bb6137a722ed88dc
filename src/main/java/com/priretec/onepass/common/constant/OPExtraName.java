/*
 * Collects the key strings used to put and read Android Intent extras and JSON fields. They are
 * grouped by comment into public Intent extras, an Intent type marker, JSON items, OnePass JSON
 * items and job-list fields. A key matches only when the other side uses the exact same text,
 * including case. Similar names here can map to quite different strings, and some values repeat
 * OPProtocol keys such as "resultCode", "bizReqType" and "aaid". Check the value, not the member
 * name, before reusing a key.
 */
package com.priretec.onepass.common.constant;

/**
 * Every member is a constant of the interface, so a class can implement it to use the names
 * unqualified or refer to them as OPExtraName.X.
 */
public interface OPExtraName {
    // Intent 관련 (public scope)
    public final static String BIZTYPE               = "";
    public final static String PLAIN                 = "plainData";
    public final static String APPEND_MESSAGE        = "appendMessage";
    public final static String APPEND_RESULT         = "appendResult";
    public final static String ENABLE_CUSTOMVIEW     = "enablecustomview";
    public final static String PROGRESID             = "proglayoutresid";
    public final static String TRANSACTIONCONTENT    = "transactionContent";
    /**
     * AUTHTOKENS and AUTHTOKEN differ only by the trailing "s", so using the wrong one writes or
     * reads under a different key.
     */
    public final static String AUTHTOKENS            = "authTokens";
    public final static String AUTHTOKEN             = "authToken";
    /**
     * BIZREQTYPE and BIZREQTYPE_CODE are separate keys; "bizReqType" and "bizReqType_code" do not
     * collide.
     */
    public final static String BIZREQTYPE            = "bizReqType";
    public final static String JOB                   = "job";
    public final static String TOPSURL               = "topsUrl";
    /**
     * RESULT_CODE, RESULT_MSG and RESULT_DATA hold the same strings as
     * OPProtocol.Result.RESULT_CODE, RESULT_MSG and RESULT_DATA, so values keyed by either
     * constant land under the same name.
     */
    public final static String RESULT_CODE           = "resultCode";
    public final static String RESULT_MSG            = "resultMsg";
    public final static String RESULT_DATA           = "resultData";
    public final static String TRANDATA              = "tranData";
    public final static String SITEID                = "siteId";
    public final static String LOGINID               = "loginId";
    public final static String SERVICEURL            = "serviceURL";
    public final static String UID                   = "uid";
    public final static String PACKAGE_NAME          = "packageNm";
    public final static String ADDITIONALINFO        = "additionalinfo";
    public final static String BIZREQTYPE_CODE       = "bizReqType_code";
    public final static String USERID                = "userid";
    public final static String VERIFYTYPE            = "verifytype";
    public final static String AAIDLIST              = "aaidlist";
    public final static String LOCKSTATUSINFO        = "lockstatusinfo";
    public final static String SUPPORTEDAAIDS        = "supportedaaids";
    public final static String DELETETOKEN           = "deletetoken";
    public final static String ALLOWEDCOUNT          = "allowedaaidcount";
    public final static String ISSUPPORTEDDEVICE     = "issupporteddevice";
    /**
     * DEVICEID, RESPONSEKEY, KEYID and WRAPKEY use snake_case ("device_id"), whereas
     * OPProtocol.Item.DEVICEID is "deviceId". The two are different keys.
     */
    public final static String DEVICEID              = "device_id";
    public final static String RESPONSEKEY           = "response_key";
    public final static String KEYID                 = "key_id";
    public final static String WRAPKEY               = "wrap_key";

    // Intent Type
    public final static String LOADING               = "type_loading";

    // JSON Item
    public final static String SVRID                 = "";
    public final static String SVCID                 = "";
    public final static String SVCTRID               = "";
    public final static String SVCTRANID             = "";
    /**
     * RVALUE starts with a capital letter ("RValue"), unlike most keys here. Any lookup must keep
     * that casing.
     */
    public final static String RVALUE                = "RValue";
    public final static String TRID                  = "";
    public final static String CERT_PEM              = "";
    public final static String CERT_DER              = "";

    // OnePass JSON Item
    public final static String P7SIGNEDDATA          = "p7SignedData";
    public final static String P7SIGNEDDATALIST      = "p7SignedDataList";
    public final static String PLAINLIST             = "plainDataList";
    public final static String COMPAREPLAIN          = "comparePlainData";
    public final static String FACETIDS              = "facetIds";
    public final static String ONSCREEN              = "onScreen";
    public final static String MULTISIGNDATA         = "multiSignData";
    public final static String AAID                  = "aaid";
    public final static String ADDITIONALRESPONSE    = "additionalresponse";
    /**
     * The member JWT does not use its own name as the key; it maps to "JsonWebToken".
     */
    public final static String JWT                   = "JsonWebToken";
    public final static String PDFSIGNEDDATA         = "PDFSignedData";
    public final static String PDFSIGNEDDATALIST     = "PDFSignedDataList";
    public final static String SESSIONKEY            = "sessionKey";

    // OnePass JSON item for EX
    public final static String MULTISIGNDATA_PARCELABLE = "multiSignDataParcelable";  //OnePass EX.

    // Job List
    public final static String JOB_TYPE              = "jobType";
    /**
     * JOB_WHAT is the all-uppercase key "WHAT", so a lowercase "what" will not match it.
     */
    public final static String JOB_WHAT              = "WHAT";
    public final static String TRANHASH              = "tranHash";
    /**
     * TRANSACTIONID ("transaction_id") is a different key from TRANSACTIONCONTENT
     * ("transactionContent").
     */
    public final static String TRANSACTIONID         = "transaction_id";

    public final static String SECURETOKEN           = "securetoken";
    public final static String PLAINDATACHARSET      = "plaindatacharset";
    public final static String PLAINDATAVISIBLE      = "plaindatavisible";

}
