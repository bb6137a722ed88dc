/*
 * Holds a request to delete stored tokens and serializes it to JSON. The caller sets identifiers
 * such as site, service, OS kind, SDK version, user, device, package name, verifyType and tokenSN,
 * then calls toJSON through OPGson.gson. This class has no bizAlarmType or svcTrId field, and
 * unlike the other requests it allows the command to be replaced.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 서버에 저장된 토큰 삭제를 요청한다.
 *
 */
public class RequestTokenDeleteContext implements CommonContext{
    public static final String COMMAND_TOKENDELETE = "deleteTokens";

    /**
     * Starts as COMMAND_TOKENDELETE, but setCommand can overwrite it, and toJSON writes whatever
     * value it holds.
     */
    private String command = COMMAND_TOKENDELETE;
    private String siteId;
    private String svcId;
    private String osKind;
    private String sdkVersion;
    private String loginId;    //사용자 아이디
    private String deviceId;    //디바이스 ID (사이트 로그인시 식별이 가능한 고유값)
    /**
     * Spelled packageNm here, while the save and select requests use packageNms, so the field name
     * differs between these request types.
     */
    private String packageNm;   //어플리케이션 패키지 명
	private String verifyType;    //인증수단 설정
	private String tokenSN;    //토큰 시리얼번호

	/**
	 * A static accessor for the constant; it is not affected by setCommand, which changes only the
	 * instance field.
	 */
	public static String getCommandTokendelete() {
		return COMMAND_TOKENDELETE;
	}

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

	public String getPackageNm() {
		return packageNm;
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

	public String getTokenSN() {
		return tokenSN;
	}

	public String getVerifyType() {
		return verifyType;
	}

	/**
	 * Replaces the command for this instance only, so getCommand and toJSON report the new value
	 * while COMMAND_TOKENDELETE stays the same.
	 */
	public void setCommand(String command) {
		this.command = command;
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

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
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

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	/**
	 * Reads the fields at call time, including any command set by setCommand.
	 */
	public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
