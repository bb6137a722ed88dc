/*
 * Data holder for a device-log configuration, filled from JSON through fromJSON, with every value,
 * maxSize included, kept as a string that callers must parse themselves. Setters allow later
 * changes to single fields. toString gives a readable dump of the fields but leaves out
 * logFilePwd.
 */
package com.priretec.onepass.common.logger;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.util.OPGson;

public class OPDeviceLogConfingContext {
    private String deviceLogCollect;
    /**
     * Stored as text, not a number, and named the same as the maxSize protocol key in
     * OPLoggerProperty.
     */
    private String maxSize;
    private String sendConstraint;
    private String sendMode;
    private String sendInfo;
    private String logFilePwd;

    /**
     * Delegates to the shared Gson instance, which matches JSON keys to field names; with Gson's
     * usual behavior, keys missing from the JSON leave their fields null, so any getter may return
     * null.
     */
    public static OPDeviceLogConfingContext fromJSON(String json){
        return OPGson.gson.fromJson(json, OPDeviceLogConfingContext.class);
    }

    public String getDeviceLogCollect() {
        return deviceLogCollect;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public String getSendConstraint() {
        return sendConstraint;
    }

    public String getSendMode() {
        return sendMode;
    }

    public String getSendInfo() {
        return sendInfo;
    }

    public String getLogFilePwd() {
        return logFilePwd;
    }

    public void setDeviceLogCollect(String deviceLogCollect) {
        this.deviceLogCollect = deviceLogCollect;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    public void setSendConstraint(String sendConstraint) {
        this.sendConstraint = sendConstraint;
    }

    public void setSendMode(String sendMode) {
        this.sendMode = sendMode;
    }

    public void setSendInfo(String sendInfo) {
        this.sendInfo = sendInfo;
    }

    public void setLogFilePwd(String logFilePwd) {
        this.logFilePwd = logFilePwd;
    }

    /**
     * Joins a label to each value and follows it with a quote, then closes with a brace;
     * logFilePwd is never included.
     */
    @Override
    public String toString() {
        return KSHsm.decodeString("") +
                deviceLogCollect + '\'' +
                KSCertificateManager.decodeLiteral("") + '\'' +
                KSHsm.decodeString("") + maxSize + '\'' +
                KSCertificateManager.decodeLiteral("") + sendConstraint
                + '\'' + KSHsm.decodeString("") + sendMode + '\''
                + KSCertificateManager.decodeLiteral("") + sendInfo + '\''
                + '}';
    }
}
