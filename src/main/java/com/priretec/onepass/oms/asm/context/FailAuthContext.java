/*
 * Builds the JSON body that reports a local authentication failure. A new instance starts with
 * command "reportLocalAuthFail", authType "FIDO1" and resultCode 0. Callers fill in the
 * transaction, device, authenticator and result fields before calling toJSON. The class only
 * serializes outbound; it has no fromJSON.
 */
package com.priretec.onepass.oms.asm.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 로컬 인증 실패 횟수 전송시 사용
 */
public class FailAuthContext {
	private String aaid = null;
	private String job = null;
	private String authType = null;
	private String userId = null;
	private String trId = null;
	private String deviceId = null;
	private String reflectFlag = null;
	/**
	 * Stays 0 until setResultCode is called; as a primitive it is never null.
	 */
	private int resultCode = 0;
	private String resultMsg = null;
	/**
	 * Gson's default exclusions skip only static and transient fields. Unless OPGson is configured
	 * otherwise, this final field is serialized alongside command.
	 */
	private final String COMMAND_FAILAUTH;
	/**
	 * There is no setter, so command keeps its constructor value.
	 */
	private String command;

	public FailAuthContext() {
		COMMAND_FAILAUTH = "reportLocalAuthFail";
		command = "reportLocalAuthFail";
		authType = "FIDO1";
	}

	public String getAaid() {
		return aaid;
	}

	public String getAuthType() {
		return authType;
	}

	public String getCommand() {
		return command;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getJob() {
		return job;
	}

	public String getReflectFlag() {
		return reflectFlag;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getTrId() {
		return trId;
	}

	public String getUserId() {
		return userId;
	}

	public void setAaid(String value) {
		aaid = value;
	}

	public void setAuthType(String value) {
		authType = value;
	}

	public void setDeviceId(String value) {
		deviceId = value;
	}

	public void setJob(String value) {
		job = value;
	}

	public void setReflectFlag(String value) {
		reflectFlag = value;
	}

	public void setResultCode(int value) {
		resultCode = value;
	}

	public void setResultMsg(String value) {
		resultMsg = value;
	}

	public void setTrId(String value) {
		trId = value;
	}

	public void setUserId(String value) {
		userId = value;
	}

	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
