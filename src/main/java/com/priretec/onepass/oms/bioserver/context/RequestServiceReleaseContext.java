/*
 * Release request for one device that can name several key ids at once. The base toJSON serializes
 * the array together with the other fields and encrypts the result.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;

import java.util.Arrays;

public class RequestServiceReleaseContext extends RequestServiceContext {
	public static final String COMMAND_RELEASE = "requestServiceRelease";

	private String deviceId;
	private String[] keyIds;
	private String os = "";
	/**
	 * Stays FIDO1 unless setAuthType replaces it.
	 */
	private String authType = "FIDO1";
	private String trId;

	@Override
	public String getCommand() {
		return COMMAND_RELEASE;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String[] getKeyIds() {
		return keyIds;
	}

	public void setKeyIds(String[] keyIds) {
		// Stores the caller's array itself, so later edits to that array change what toJSON sends.
		this.keyIds = keyIds;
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
		// Arrays.toString renders the key ids as "[a, b]", or as "null" when none were set. This
		// part gets no closing quote.
		return new StringBuilder().insert(0, ASMAccessDlgHelper.decodeString("")).append(deviceId).append('\'').append(AuthenticateOut.xorTransform("")).append(Arrays.toString(keyIds)).append(ASMAccessDlgHelper.decodeString("")).append(trId).append('\'').append(AuthenticateOut.xorTransform("")).append(os).append('\'').append(ASMAccessDlgHelper.decodeString("")).append(authType).append('\'').append('}').toString();
	}
}
