/*
 * Registration-status query carrying a device id, a key id and an os value. The base toJSON
 * encrypts them and tags them with the requestServiceRegStatus command.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.auth.AuthChange;

public class RequestServiceRegStatusContext extends RequestServiceContext {
	public static final String COMMAND_STATUS = "requestServiceRegStatus";

	private String deviceId;
	private String keyId;
	private String os = "";

	@Override
	public String getCommand() {
		return COMMAND_STATUS;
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

	public String getOs() {
		return os;
	}

	@Override
	public String toString() {
		return new StringBuilder().insert(0, RegisterOut.decryptString("")).append(deviceId).append('\'').append(AuthChange.unscramble("")).append(keyId).append('\'').append(RegisterOut.decryptString("")).append(os).append('\'').append('}').toString();
	}
}
