/*
 * Holds the fields of a token status check request and turns them into a JSON string with the
 * shared Gson instance. Callers fill the fields through the setters and then call toJSON, so the
 * output reflects whatever was set before that call. Fields never set stay null, except command
 * and bizAlarmType, which start with the values given below.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class RequestTokenStatusContext implements CommonContext {

	/**
	 * Static, so Gson leaves it out of the output by default; it only supplies the starting value
	 * of command.
	 */
	public static final String COMMAND_TOKENSTATUS = "checkTokenStatus";
	
	/**
	 * An ordinary instance field, so it is serialized next to the data fields; setCommand replaces
	 * this default.
	 */
	private String command = COMMAND_TOKENSTATUS;
	private String siteId;
	private String svcId;
	private String deviceId;
	private String osKind;
	
	private String loginId;
	private String verifyType;
	/**
	 * Starts as "0", so a request built without setBizAlarmType still carries that value.
	 */
	private String bizAlarmType = "0";
	private String svcTrId;
	private String sdkVersion;
	private String tokenSN;
	
	public String getBizAlarmType() {
		return this.bizAlarmType;
	}
	
	public String getCommand() {
		return this.command;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getLoginId() {
		return this.loginId;
	}

	public String getOsKind() {
		return this.osKind;
	}
	
	public String getSdkVersion() {
		return this.sdkVersion;
	}
	
	public String getSiteId() {
		return this.siteId;
	}
	
	public String getSvcId() {
		return this.svcId;
	}
	
	public String getSvcTrId() {
		return this.svcTrId;
	}
	
	public String getTokenSN() {
		return tokenSN;
	}
	
	public String getVerifyType() {
		return this.verifyType;
	}

	public void setBizAlarmType(String bizAlarmType) {
		this.bizAlarmType = bizAlarmType;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}
	
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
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
	
	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}
	
	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}
	
	/**
	 * Gson reads the fields reflectively, so each field name becomes a JSON key and renaming a
	 * field changes the message.
	 */
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
