/*
 * Holds the identity data for certificate registration: identification number and its type, login
 * id, user name, rlCode, additional info and client id. toJSON serializes it with OPGson. Two
 * static helpers convert strings to and from Base64URL text through UTF-8 bytes.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPGson;

import java.io.UnsupportedEncodingException;

public class CertRegInfoContext implements CommonContext {

	private String idn;		// 본인식별번호
	private String idnType;	// 본인식별변호 타입
	
	private String loginId;		// 개인 식별자
	private String userName;	// 이용자 성명
	
	private String rlCode; 		// 실명정보확인서	
	
	private String additionalInfo;	// 추가정보
	
	private String clientId;	// 클라이언트 아이디
	
	/**
	 * Base64URL-decodes value with OPBase64URLHelper and reads the bytes as UTF-8, which reverses
	 * encodeB64URL. It can throw UnsupportedEncodingException, but only if UTF-8 were unknown.
	 */
	public static String decodeB64URL(String value) throws UnsupportedEncodingException {		
		return new String(OPBase64URLHelper.decode(value), "UTF-8");
	}

	/**
	 * Takes the UTF-8 bytes of value and Base64URL-encodes them. A null value throws
	 * NullPointerException from getBytes.
	 */
	public static String encodeB64URL(String value) throws UnsupportedEncodingException {		
		return OPBase64URLHelper.encodeToString(value.getBytes("UTF-8"));
	}
	
	public String getAdditionalInfo() {
		return additionalInfo;
	}
	public String getClientId() {
		return clientId;
	}
	
	public String getIdn() {
		return idn;
	}
	
	public String getIdnType() {
		return idnType;
	}
	
	public String getLoginId() {
		return loginId;
	}
	
	public String getRlCode() {
		return rlCode;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setIdn(String idn) {
		this.idn = idn;
	}
	public void setIdnType(String idnType) {
		this.idnType = idnType;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	
	public void setRlCode(String rlCode) {
		this.rlCode = rlCode;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
