/*
 * Service verification request holding device and key ids, bio data, a transaction id, os and
 * aaid, plus service and site ids. Callers fill the fields, then the base toJSON serializes and
 * encrypts them under this command.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.command.RegisterIn;

public class RequestServiceVerifyContext extends RequestServiceContext {
	public static final String COMMAND_SERVICE_VERIFY = "";

	private String deviceId;
	private String keyId;
	private String bioData;
	private String trId;
	/**
	 * os has no setter, so this class only ever holds its initial value.
	 */
	private String os = "";
	private String aaid;
	private String svcId;
	private String siteId;

	@Override
	public String getCommand() {
		return COMMAND_SERVICE_VERIFY;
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

	public String getSvcId() {
		return svcId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getAaid() {
		return aaid;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	@Override
	public String toString() {
		return new StringBuilder().insert(0, RegisterIn.decryptString("")).append(deviceId).append('\'').append(DeregisterIn.decodeString("")).append(keyId).append('\'').append(RegisterIn.decryptString("")).append(bioData).append('\'').append(DeregisterIn.decodeString("")).append(trId).append('\'').append(RegisterIn.decryptString("")).append(os).append('\'').append(DeregisterIn.decodeString("")).append(aaid).append('\'').append('}').toString();
	}
}
