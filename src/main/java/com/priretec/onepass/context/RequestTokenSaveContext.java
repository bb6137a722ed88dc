/*
 * Holds a request that sends a token update and serializes it to JSON. The caller sets the site,
 * service, svcTrId, OS kind, SDK version, user, device, package names and verifyType through the
 * setters, then calls toJSON, which passes the object to OPGson.gson.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * SDK 가 갱신한 Token 을 서버에 전달한다.
 *
 */
public class RequestTokenSaveContext implements CommonContext{
    public static final String COMMAND_TOKENSAVE = "requestTokenUpdate";

    /**
     * Fixed to COMMAND_TOKENSAVE; there is no setter, unlike in RequestTokenDeleteContext.
     */
    private String command = COMMAND_TOKENSAVE;
    private String siteId;
    private String svcId;
    /**
     * Present here and in the select request, but absent from the delete request.
     */
    private String svcTrId;
    private String osKind;
    private String sdkVersion;
    private String loginId;// 사용자 아이디
	private String deviceId;    //디바이스 ID (사이트 로그인시 식별이 가능한 고유값)
    /**
     * Uses the plural name packageNms, as the select request does, rather than packageNm.
     */
    private String packageNms;    //패키지명
	private String verifyType;    //인증수단 설정

	public String getCommand() {
		return command;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getOsKind() {
		return osKind;
	}

	public String getPackageNms() {
		return packageNms;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getSvcId() {
		return svcId;
	}

	public String getSvcTrId() {
		return svcTrId;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}

	public void setPackageNms(String packageNms) {
		this.packageNms = packageNms;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}
	
    /**
     * Serializes the fields as they are at the moment of the call; fields never set stay null.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
