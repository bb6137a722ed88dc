/*
 * Holds the fields of a service-registration request and serializes them to JSON. The caller sets
 * the site, service, user and device identifiers, tranData and verifyType through the setters,
 * then calls toJSON, which passes the object to OPGson.gson. The fields match RequestDregContext
 * exactly; only the command value differs.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 서비스 등록을 요청한다.
 *
 */
public class RequestRegContext implements CommonContext{
    public static final String COMMAND_REG = "requestServiceRegist";    //the name of this command

    /**
     * Fixed to COMMAND_REG; with no setter, it is what tells this JSON apart from the otherwise
     * identical release request.
     */
    private String command = COMMAND_REG;
    private String siteId;    //사이트 ID
    private String svcId;    //서비스 ID
    private String svcTrId;    //서비스 요청 OTP
    private String tranData ;  //인증 서명 대상 원문
    private String loginId;    //로그인 ID (사이트의 로그인 ID 또는 사용자 ID)
    private String deviceId;    //디바이스 ID (사이트 로그인시 식별이 가능한 고유값)
    private String appId;    //애플리케이션 ID
    /**
     * Stored as given by setVerifyType; nothing here limits it to a set of values.
     */
    private String verifyType;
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
    
    public String getTranData() {
        return tranData;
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
    
    public void setTranData(String tranData) {
        this.tranData = tranData;
    }
    
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
    
    /**
     * Serializes the fields as they stand when called. Fields never set stay null, and
     * bizAlarmType stays "0".
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
