/*
 * Holds the fields of a request to issue an initial certificate and serializes them to JSON.
 * Callers set the site, service, user and device identifiers, plus reqCertTrId, refNumber,
 * authCode and issueType, through the setters, then call toJSON, which passes the object to
 * OPGson.gson. The field set matches RequestIssueContext one for one; only the command value
 * differs.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 이니셜 인증서를 발급한다.
 *
 */
public class RequestInitIssueContext implements CommonContext{
    public static final String COMMAND_INITISSUE = "requestIssueInitCert";    //the name of this command

    /**
     * Fixed to COMMAND_INITISSUE at construction; with no setter, it is the only thing that tells
     * this request apart from RequestIssueContext in the JSON.
     */
    private String command = COMMAND_INITISSUE;
    private String siteId;    //사이트 ID
    private String svcId;    //서비스 ID
    private String svcTrId;    //서비스 요청 OTP
    /**
     * Uses the same name as the field on RequestGetAuthCode and the value of its PARAM_REQCERTTRID
     * constant.
     */
    private String reqCertTrId;
    private String loginId;    //로그인 ID (사이트의 로그인 ID 또는 사용자 ID)
    private String deviceId;    //디바이스 ID (사이트 로그인시 식별이 가능한 고유값)
    private String appId;    //애플리케이션 ID
    private String refNumber;    //사용자 참조번호
    /**
     * Its name matches the value of RequestGetAuthCode.PARAM_AUTHCODE.
     */
    private String authCode;    //사용자 입력 인증번호
    private String issueType;    //발급할 인증서 타입
    private String verifyType;    //인증수단 설정
    //기본값 "0"
    private String bizAlarmType = "0";

    public String getAppId() {
        return appId;
    }
    public String getAuthCode() {
        return authCode;
    }
    /**
     * Returns "0" unless setBizAlarmType has replaced the default.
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
    public String getRefNumber() {
        return refNumber;
    }
    public String getReqCertTrId() {
        return reqCertTrId;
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
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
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
    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }
    public void setReqCertTrId(String reqCertTrId) {
        this.reqCertTrId = reqCertTrId;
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
     * Serializes the current field values each time it is called. Unset fields stay null, and
     * bizAlarmType stays "0".
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
