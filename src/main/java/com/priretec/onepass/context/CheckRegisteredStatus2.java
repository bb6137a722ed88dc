/*
 * Builds a checkRegisteredStatus2 request that asks about registration state for a site, service,
 * verify type, device, login, app, protocol family and rpId. Callers set the fields and call
 * toJSON to serialize with OPGson.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class CheckRegisteredStatus2 implements CommonContext{	
	public static final String COMMAND_STATUS="checkRegisteredStatus2";
	/**
	 * Starts at COMMAND_STATUS, but unlike some other requests here it stays replaceable through
	 * setCommand.
	 */
	private String	command=COMMAND_STATUS;
	private String	siteId;
	private String	svcId;
	private String	verifyType; 
	private String	deviceId;
	private String	loginId;
	private String appId;

	/**
	 * Starts as an empty string rather than null, so getProtocolFamily returns "" when it has not
	 * been set.
	 */
	private String  protocolFamily = "";
	private String rpId;

	public String getAppId() {
		return appId;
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

	public String getProtocolFamily() {
		return protocolFamily;
	}

	public String getRpId() {
		return rpId;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getSvcId() {
		return svcId;
	}
	
	public String getVerifyType() {
		return verifyType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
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
	
	public void setProtocolFamily(final String protocolFamily) {
		this.protocolFamily = protocolFamily;
	}

	public void setRpId(String rpId) {
		this.rpId = rpId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
