/*
 * Shared string constants for device-log collection: flag and mode values, JSON protocol keys,
 * preference keys and the logger name. All values are compared as text, not parsed as numbers.
 */
package com.priretec.onepass.common.logger;

public class OPLoggerProperty {
    public static final String MODE_SERVER = "1";
    public static final String MODE_EMAIL = "2";
    /**
     * CONST_COLLECTLOG and CONST_AFTERAGREE share the value 1, so a check must use the constant
     * that fits the field being read.
     */
    public static final String CONST_COLLECTLOG = "1";
    public static final String CONST_NO_COLLECTLOG = "0";
    public static final String CONST_AFTERAGREE = "1";
    public static final String PROTOCOL_SVCID = "";
    public static final String PROTOCOL_SITEID = "siteId";
    public static final String PROTOCOL_CONFIG = "deviceLogConf";
    /**
     * PROTOCOL_COLLECT, MAXSIZE, SENDCONST, SENDMODE, SENDINFO and LOGFILEPWD equal
     * OPDeviceLogConfingContext field names, which its JSON parsing matches on, so a rename on one
     * side must be made on the other too.
     */
    public static final String PROTOCOL_COLLECT = "deviceLogCollect";
    public static final String PROTOCOL_DEVICEID = "deviceId";
    public static final String PROTOCOL_LOGFILE = "logFile";
    public static final String PROTOCOL_MAXSIZE = "maxSize";
    public static final String PROTOCOL_SENDCONST = "sendConstraint";
    public static final String PROTOCOL_SENDMODE = "sendMode";
    public static final String PROTOCOL_SENDINFO = "sendInfo";
    public static final String PROTOCOL_LOGFILEPWD = "logFilePwd";
    public static final String PROTOCOL_USERID = "userId";
    public static final String PROTOCOL_PKGNAME = "packageName";
    public static final String PROTOCOL_INTEGAUTHAPPID = "integAuthAppId";
    public static final String PROTOCOL_RESULTCODE = "resultCode";
    public static final String CONST_PUBKEY = "";
    /**
     * Preference keys, kept apart from the protocol keys above.
     */
    public static final String PREF_SENDSUCCESS = "isSendSuccess";
    public static final String PREF_SENDDISAGREE = "isDisagree";
    public static final String KEY_SENDRESULT = "sendResult";
    public static final String CONST_SENDSUCCESS = "";
    public static final String LOGGER_NAME = "OnePassLogger";
    /**
     * Only the values 0 and 2 are defined for this pair.
     */
    public static final String CONST_NOTSEND = "0";
    public static final String CONST_SEND = "2";
}
