/*
 * Holds the fields of a certificate-revocation request and serializes them to JSON. Callers set
 * the site, service, user and device identifiers, issueType and verifyType through the setters,
 * then call toJSON, which hands the object to OPGson.gson. Unlike the registration and release
 * requests, this class has no tranData field.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 인증서 폐기를 요청한다.
 *
 */
public class RequestRevokeContext implements CommonContext {
    public static final String COMMAND_REVOKE = "requestRevokeCert";    //the name of this command

    /**
     * Fixed to COMMAND_REVOKE at construction; the class offers no way to change it.
     */
    private String command = COMMAND_REVOKE;
    private String siteId;    //사이트 ID
    private String svcId;    //서비스 ID
    private String svcTrId;    //서비스 요청 OTP
    private String loginId;    //로그인 ID (사이트의 로그인 ID 또는 사용자 ID)
    private String deviceId;    //디바이스 ID (사이트 로그인시 식별이 가능한 고유값)
    private String appId;    //애플리케이션 ID
    /**
     * Uses the same field name as the issue requests, so an issueType value from those classes can
     * be passed to setIssueType as it is.
     */
    private String issueType ;   //폐기할 인증서의 종류
    private String verifyType;    //인증수단 설정
    //기본값 "0"
    private String bizAlarmType = "0";

    public String getAppId() {
        return appId;
    }
    /**
     * Returns "0" unless setBizAlarmType has replaced the initial value.
     */
    public String getBizAlarmType() {
        return bizAlarmType;
    }
    public String getCommand() {
        return command;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public String getIssueType() {
        return issueType;
    }
    public String getLoginId() {
        return loginId;
    }
    public String getSiteId() {
        return siteId;
    }
    public String getSvcId() {
        return svcId;
    }
    public String getSvcTrId() {
        return svcTrId;
    }
    public String getVerifyType() {
        return verifyType;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setBizAlarmType(String bizAlarmType) {
        this.bizAlarmType = bizAlarmType;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }
    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
    /**
     * Builds the JSON from the fields at call time, so setters called later do not change a string
     * already returned.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
