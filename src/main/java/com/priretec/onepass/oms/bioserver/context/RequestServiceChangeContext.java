/*
 * Holds a change request that pairs a key id and bio data with old counterparts, plus device,
 * service, site and transaction ids. getCommand supplies the command for the base toJSON, which
 * serializes every instance field here into the encrypted payload.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.storage.ConfigReader;
import com.priretec.onepass.oms.auth.AuthDeregister;

public class RequestServiceChangeContext extends RequestServiceContext {
	public static final String COMMAND_CHANGE = "";

	private String deviceId;
	private String keyId;
	private String bioData;
	private String oldKeyId;
	private String oldBioData;
	/**
	 * No setter exists for os, so within this class it keeps this initial value.
	 */
	private String os = "";
	private String svcId;
	private String siteId;
	private String trId;

	@Override
	public String getCommand() {
		return COMMAND_CHANGE;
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

	public String getOldKeyId() {
		return oldKeyId;
	}

	public void setOldKeyId(String oldKeyId) {
		this.oldKeyId = oldKeyId;
	}

	public String getOldBioData() {
		return oldBioData;
	}

	public void setOldBioData(String oldBioData) {
		this.oldBioData = oldBioData;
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

	public String getTrId() {
		return trId;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	@Override
	public String toString() {
		return new StringBuilder().insert(0, ConfigReader.xorDecode("")).append(deviceId).append('\'').append(AuthDeregister.decodeString("")).append(keyId).append('\'').append(ConfigReader.xorDecode("")).append(bioData).append('\'').append(AuthDeregister.decodeString("")).append(oldKeyId).append('\'').append(ConfigReader.xorDecode("")).append(oldBioData).append('\'').append(AuthDeregister.decodeString("")).append(trId).append('\'').append(ConfigReader.xorDecode("")).append(os).append('\'').append('}').toString();
	}
}
