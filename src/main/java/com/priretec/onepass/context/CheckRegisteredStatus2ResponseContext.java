/*
 * Parses a checkRegisteredStatus2 reply made of resultCode, resultMsg and a ResultDataContext.
 * fromJSON builds the object with OPGson. getCertificateInfo then walks resultData's registered
 * list, matching by login and then by device, to find that device's certificates.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.context.struct.DeviceInfo;
import com.priretec.onepass.common.context.struct.RegisteredInfo;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.Registry;

public class CheckRegisteredStatus2ResponseContext implements CommonContext{
	private final String CLASS_NAME="CheckRegisteredStatus2ResponseContext";
	private String	resultCode;
	private String  resultMsg;
	private ResultDataContext resultData;
	
	/**
	 * Deserializes with OPGson straight into this class, so the JSON keys must match the field
	 * names resultCode, resultMsg and resultData.
	 */
	public static CheckRegisteredStatus2ResponseContext fromJSON(String serialized_context) {
		return OPGson.gson.fromJson(serialized_context, CheckRegisteredStatus2ResponseContext.class);
	}

	/**
	 * Returns null and logs an error when OPByteUtils.isEmpty reports either id empty. Otherwise
	 * it returns the cert list of the first device whose id equals deviceId, within the first
	 * registered entry whose login matches and has such a device, or null when no entry matches.
	 */
	public CertInfo[] getCertificateInfo(String loginId, String deviceId) {
		if(OPByteUtils.isEmpty(loginId) || OPByteUtils.isEmpty(deviceId)) {
			OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), AuthException.decryptString(""));
			return null;
		}else {
			ResultDataContext resultDataContext = getResultData();
			RegisteredInfo[] registeredInfos = resultDataContext.getRegisteredList();
			// Null entries in the registered list are skipped. Matching continues across every
			// entry with the same loginId, so a device found under a later entry still counts.
			for(RegisteredInfo registeredInfo: registeredInfos) {
				if(registeredInfo == null) {
					continue;
				}
				if(registeredInfo.getLoginId().equals(loginId)) {
					for(DeviceInfo deviceInfo: registeredInfo.getDeviceList()) {
						if(deviceInfo.getDeviceId().equals(deviceId)) {
							return deviceInfo.getCertList();
						}
					}
				}
			}
			return null;
		}
	}
	
	public String getResultCode() {
		return resultCode;
	}

	public ResultDataContext getResultData() {
		return resultData;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultData(ResultDataContext resultData) {
		this.resultData = resultData;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
