/*
 * Holds a request to look up token values and serializes it to JSON. The caller sets the site,
 * service, svcTrId, OS kind, SDK version, user, device, package names and verifyType, then calls
 * toJSON, which hands the object to OPGson.gson. This class has no bizAlarmType field.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 토큰 값을 조회한다.
 *
 */
public class RequestTokenSelectContext implements CommonContext{
    public static final String COMMAND_TOKENSELECT = "requestTokenSelect";

    /**
     * This field, not getCommand, is what Gson reads when it builds the JSON; it is initialized
     * from COMMAND_TOKENSELECT and has no setter.
     */
    private String command = COMMAND_TOKENSELECT;
    private String siteId;
    private String svcId;
    private String svcTrId;
    private String osKind;
    private String sdkVersion;
    private String loginId;    //사이트 로그인 ID
    private String deviceId;    //기기 ID (기기를 구분할 수 있는 고유값)
    private String packageNms;  //패키지명
    private String verifyType;    //인증수단 설정

    /**
     * Gson reads the fields directly, so the command in the output comes from the command field,
     * not from getCommand.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

	/**
	 * Returns the constant directly rather than the field. The two agree only because nothing in
	 * this class reassigns the field.
	 */
	public String getCommand() {
		return COMMAND_TOKENSELECT;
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
}
