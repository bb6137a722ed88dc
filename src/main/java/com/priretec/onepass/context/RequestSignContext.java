/*
 * Holds a signing request and serializes it to JSON. Besides the usual site, service, user and
 * device identifiers, it can carry a single tranData, an array of texts in tranDataList, or an
 * array of MultiSignDataContext objects. The caller fills these through the setters and calls
 * toJSON, which passes the object to OPGson.gson; nothing in this class checks which of these data
 * fields are set.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 서명을 요청한다.
 * 
 */
public class RequestSignContext implements CommonContext {
	public static final String COMMAND_SIGN = "requestP7Sign";    //the name of this command

	/**
	 * Set from COMMAND_SIGN and not reassignable, since no setter exists for it.
	 */
	private String command = COMMAND_SIGN;
	private String siteId;    //사이트 ID
	private String svcId;    //서비스 ID
	private String svcTrId;    //서비스 요청 OTP
	private String tranData;    //서명 대상 원문
	/**
	 * Holds whatever array setTranDataList received. Gson writes an array as a JSON array, so an
	 * empty array produces an empty JSON array.
	 */
	private String[] tranDataList;  //여러개의 서명 요청시 그 내용의 배열
	/**
	 * Each element is a MultiSignDataContext, written by toJSON as a nested object inside the
	 * array.
	 */
	private MultiSignDataContext[] multiSignData;
	private String loginId;    //로그인 ID (사이트의 로그인 ID 또는 사용자 ID)
	private String deviceId;    //디바이스 ID (사이트 로그인시 식별이 가능한 고유값)
	private String appId;    //애플리케이션 ID
	private String signReqDt;    //서명 요청 시간
	private String transType;   //거래종류
	/**
	 * Stored as given; no code in this class computes it from tranData, so the two values are kept
	 * in step only by the caller.
	 */
	private String tranHash;    //(optional) tranData 를 hash 한 값
	private String issueType ;   // 사용자 서명 대상 인증서의 종류
	private String verifyType;
	//기본값 "0"
	private String bizAlarmType = "0";

	public String getAppId() {
		return appId;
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

	public String getIssueType() {
		return issueType;
	}

	public String getLoginId() {
		return loginId;
	}

	public MultiSignDataContext[] getMultiSignData() {
		return multiSignData;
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

	public String getSvcTrId() {
		return svcTrId;
	}

	public String getTranData() {
		return tranData;
	}

	/**
	 * Returns the stored array itself, so a change made by the caller to its elements also changes
	 * what toJSON writes.
	 */
	public String[] getTranDataList() {
		return tranDataList;
	}

	public String getTranHash() {
		return tranHash;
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
	
	public void setMultiSignData(MultiSignDataContext[] multiSignData) {
		this.multiSignData = multiSignData;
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
	
	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}
	
	public void setTranData(String tranData) {
		this.tranData = tranData;
	}
	
	/**
	 * Keeps the caller's array reference rather than a copy, so a later edit to that array shows
	 * up in the next toJSON.
	 */
	public void setTranDataList(String[] tranDataList) {
		this.tranDataList = tranDataList;
	}
	
	public void setTranHash(String tranHash) {
		this.tranHash = tranHash;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	/**
	 * Serializes the scalar and array fields as they are at call time.
	 */
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
