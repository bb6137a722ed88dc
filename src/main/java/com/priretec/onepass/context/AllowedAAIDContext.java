/*
 * Builds an allowedAuthnr request from deviceId, siteId, svcId and verifyType. Callers fill those
 * fields through the setters, and toJSON serializes the object with OPGson.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class AllowedAAIDContext implements CommonContext{
	private final String COMMAND_ALLOWEDAAID="allowedAuthnr";
	private String command;
	private String deviceId;
	private String siteId;
	private String svcId;
	private String verifyType; 
	
	/**
	 * No setter exists for command, so every instance keeps the allowedAuthnr value assigned here.
	 */
	public AllowedAAIDContext() {
		command=COMMAND_ALLOWEDAAID;
	}
	
	public String getCommand() {
		return command;
	}

	public String getDeviceId() {
		return deviceId;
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

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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
