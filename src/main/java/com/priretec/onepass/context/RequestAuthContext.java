package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 서비스 인증을 요청한다.
 *
 */
public class RequestAuthContext implements CommonContext{
    /**
     * Value is serialized as the "command" field, so it must match the command name the server
     * dispatches on; renaming it breaks the request.
     */
    public static final String COMMAND_AUTH = "requestServiceAuth";    //the name of this command

    /**
     * Non-final instance field set from the constant, so Gson writes it into every request body;
     * there is no setter, so it stays as initialized.
     */
    private String command = COMMAND_AUTH;
    private String siteId;    //사이트 ID
    private String svcId;    //서비스 ID
    private String svcTrId;    //서비스 요청 OTP
    private String tranData;    //인증 서명 대상 원문
    private String loginId;    //로그인 ID (사이트의 로그인 ID 또는 사용자 ID)
    private String deviceId;    //디바이스 ID (사이트 로그인시 식별이 가능한 고유값)
    private String appId;    //애플리케이션 ID
    private String packageNms;    //(optional) 패키지명
    private String signReqDt;    //서비스 요청 시간
    private String verifyType;    //인증수단 설정
    private String pushToken;    //(optional) PUSH 팝업 사용을 위한 Token 값
    private String pushAlertMsg;    //(optional) PUSH 팝업에 노출 시킬 Message 값
    private String svcTrChallenge;    //(optional) 서버에서 내려받은 challenge 값
    private String tcReqType;    //(optional) 트랜잭션 전송 사용 방식
    private String tcImgUse;    //(optional) 트랜잭션 이미지 생성 방식
    /**
     * Defaults to "FIDO1", so a caller who never calls setAuthType still sends that value rather
     * than omitting the field.
     */
    private String authType="FIDO1";  //사용하는 인증 종류
    private String transType;    //(optional)거래종류를 전송한다.

    //기본값 "0"
    private String bizAlarmType = "0";

    public String getAppId() {
        return appId;
    }
    public String getAuthType() {
        return authType;
    }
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
    public String getPackageNms() {
        return packageNms;
    }
    public String getPushAlertMsg() {
        return pushAlertMsg;
    }
    public String getPushToken() {
        return pushToken;
    }
    public String getSignReqDt() {
        return signReqDt;
    }
    public String getSiteId() {
        return siteId;
    }
    public String getSvcId() {
        return svcId;
    }
    public String getSvcTrChallenge() {
        return svcTrChallenge;
    }
    public String getSvcTrId() {
        return svcTrId;
    }
    public String getTcImgUse() {
        return tcImgUse;
    }
    public String getTcReqType() {
        return tcReqType;
    }
    public String getTranData() {
        return tranData;
    }
    public String getTransType() {
        return transType;
    }
    public String getVerifyType() {
        return verifyType;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    /**
     * Passing null removes the "FIDO1" default, and the field is then handled by the shared Gson
     * instance's null policy.
     */
    public void setAuthType(String authType) {
        this.authType = authType;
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
    public void setPackageNms(String packageNms) {
        this.packageNms = packageNms;
    }
    public void setPushAlertMsg(String pushAlertMsg) {
        this.pushAlertMsg = pushAlertMsg;
    }
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
    public void setSignReqDt(String signReqDt) {
        this.signReqDt = signReqDt;
    }
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }
    public void setSvcTrChallenge(String svcTrChallenge) {
        this.svcTrChallenge = svcTrChallenge;
    }
    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }
    public void setTcImgUse(String tcImgUse) {
        this.tcImgUse = tcImgUse;
    }
    public void setTcReqType(String tcReqType) {
        this.tcReqType = tcReqType;
    }
    public void setTranData(String tranData) {
        this.tranData = tranData;
    }
    public void setTransType(String transType) {
        this.transType = transType;
    }
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
    /**
     * Serializes every non-transient field, including command and the defaults, through the shared
     * OPGson.gson instance; fields left null follow that instance's null handling.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
