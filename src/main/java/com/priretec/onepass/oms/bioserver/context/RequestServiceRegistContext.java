/*
 * Registration request carrying a device id, key id, bio data, os, auth type and transaction id.
 * Callers set these fields, then the base toJSON serializes all of them into the encrypted
 * envelope under this command.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.storage.ConfigReader;

public class RequestServiceRegistContext extends RequestServiceContext {
	public static final String COMMAND_REG = "";
	private String deviceId;
	private String keyId;
	private String bioData;
	/**
	 * os and authType get initial values here, and only authType can be changed through a setter.
	 */
	private String os = "";
	private String authType = "";
	private String trId;

	@Override
	public String getCommand() {
		return COMMAND_REG;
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

	@Override
	public String toString() {
		return new StringBuilder().insert(0, OMSFingerPrintDesign.decodeString("")).append(deviceId).append('\'').append(ConfigReader.xorDecode("")).append(keyId).append('\'').append(OMSFingerPrintDesign.decodeString("")).append(bioData).append('\'').append(ConfigReader.xorDecode("")).append(trId).append('\'').append(OMSFingerPrintDesign.decodeString("")).append(os).append('\'').append(ConfigReader.xorDecode("")).append(authType).append('\'').append('}').toString();
	}
}
