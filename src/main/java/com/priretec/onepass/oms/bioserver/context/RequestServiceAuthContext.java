/*
 * Carries the fields of an authentication request to the bio server. Callers fill the fields
 * through the setters. The inherited toJSON then serializes these fields, encrypts them and wraps
 * them with the command that getCommand returns.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.oms.asm.command.RegisterIn;

public class RequestServiceAuthContext extends RequestServiceContext {
	public static final String COMMAND_AUTH = "";

	private String deviceId;
	private String keyId;
	private String bioData;
	/**
	 * os has no setter, so within this class its value comes only from this initializer.
	 */
	private String os = "";
	private String authType = "";
	private String aaid;
	private String trId;

	@Override
	public String getCommand() {
		return COMMAND_AUTH;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getBioData() {
		return bioData;
	}

	public void setBioData(String bioData) {
		this.bioData = bioData;
	}

	public String getTrId() {
		return trId;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String getOs() {
		return os;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getAaid() {
		return aaid;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	@Override
	public String toString() {
		return new StringBuilder().insert(0, TlvParser.decodeString("")).append(deviceId).append('\'').append(RegisterIn.decryptString("")).append(keyId).append('\'').append(TlvParser.decodeString("")).append(bioData).append('\'').append(RegisterIn.decryptString("")).append(trId).append('\'').append(TlvParser.decodeString("")).append(os).append('\'').append(RegisterIn.decryptString("")).append(aaid).append('\'').append(TlvParser.decodeString("")).append(authType).append('\'').append('}').toString();
	}
}
