/*
 * Carries an authToken array per instance, plus an appId and an appCertHash held at class level.
 * getObject and toJSON serialize the instance through the shared OPGson instance.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class AdditionalSPassResponseContext implements CommonContext{	
	private String[] authToken;
	/**
	 * appId and appCertHash are static, so one value is shared by every instance and caller, and a
	 * set from anywhere replaces it for all.
	 */
	private static String appId;
	
	private static String appCertHash;

	public static String getAppCertHash() {
		return appCertHash;
	}

	public static void setAppCertHash(String appCertHash) {
		AdditionalSPassResponseContext.appCertHash = appCertHash;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String appId) {
		AdditionalSPassResponseContext.appId = appId;
	}

	public String[] getAuthToken() {
		return authToken;
	}

	@Override
	public Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}

	public void setAuthToken(String[] authToken) {
		this.authToken = authToken;
	}
	
	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
