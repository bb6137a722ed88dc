/*
 * Describes a lock-status query for a device key within a site and service. The base toJSON
 * serializes these fields and encrypts them under the name that getCommand returns.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;

public class RequestServiceLockStatusContext extends RequestServiceContext {
	public static final String COMMAND_LOCKSTATUS = "";
	private String keyId;
	/**
	 * os has no getter or setter, so this class never changes it, yet Gson still writes it into
	 * the payload.
	 */
	private String os = "";
	private String deviceId;
	private String siteId;
	private String svcId;

	@Override
	public String getCommand() {
		return COMMAND_LOCKSTATUS;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getKeyId() {
		return this.keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	@Override
	public String toJSON() {
		return super.toJSON();
	}

	public String getSiteId() {
		return this.siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSvcId() {
		return this.svcId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	@Override
	public String toString() {
		return new StringBuilder().insert(0, ASMAccessDlgHelper.decodeString("")).append(this.deviceId).append('\'').append(AuthenticatorInfo.decodeString("")).append(this.keyId).append('\'').append(ASMAccessDlgHelper.decodeString("")).append(this.os).append('\'').append(AuthenticatorInfo.decodeString("")).append(this.siteId).append('\'').append(ASMAccessDlgHelper.decodeString("")).append(this.svcId).append('\'').append('}').toString();
	}
}
