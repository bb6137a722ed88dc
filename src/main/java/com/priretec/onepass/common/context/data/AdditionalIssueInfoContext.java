/*
 * Holds certificate-issue parameters: refNumber, authCode, plain, reqCertTrId, the caCode/rlCode
 * pair and their addresses, ocspAddress, issueType, secureChannelVersion and secureToken, plus one
 * nested AdditionalCertInfoContext. It converts to and from JSON through OPGson.gson. toString
 * builds a listing of quoted field values separated by decoded text segments.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.util.OPGson;

/**
 * No constructor is declared, so all fields begin null. This is the type stored in
 * AdditionalInfoContext.issueInfoContext.
 */
public class AdditionalIssueInfoContext implements CommonContext {

    private String refNumber;

    private String plain;
    private String authCode;
    private String reqCertTrId;

    /**
     * caCode, rlCode, caAddress and rlAddress are stored independently, and nothing here checks
     * that a code and its address belong together.
     */
    private String caCode;
    private String rlCode;

    private String caAddress;
    private String rlAddress;

    private String ocspAddress;

    private String issueType;
    private String secureChannelVersion;
    private String secureToken;

    /**
     * certInfo holds a single nested certificate record. toJSON includes it, but toString omits
     * it.
     */
    private AdditionalCertInfoContext certInfo;

    /**
     * Gson builds the nested certInfo from a "certInfo" object in the same parse; if that key is
     * absent, the field stays null.
     */
    public static AdditionalIssueInfoContext fromJSON(String jsonParam){
        return OPGson.gson.fromJson(jsonParam, AdditionalIssueInfoContext.class);
    }

    public String getAuthCode() {
        return authCode;
    }
    public String getCaAddress() {
        return caAddress;
    }
    public String getCaCode() {
        return caCode;
    }
    public AdditionalCertInfoContext getCertInfo() {
        return certInfo;
    }
    public String getIssueType() {
        return issueType;
    }
    public String getOcspAddress() {
        return ocspAddress;
    }
    public String getPlain() {
        return plain;
    }
    public String getRefNumber() {
        return refNumber;
    }
    public String getReqCertTrId() {
        return reqCertTrId;
    }
    public String getRlAddress() {
        return rlAddress;
    }
    public String getRlCode() {
        return rlCode;
    }
    public String getSecureChannelVersion() {
        return secureChannelVersion;
    }
    public String getSecureToken() {
        return secureToken;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public void setCaAddress(String caAddress) {
        this.caAddress = caAddress;
    }
    public void setCaCode(String caCode) {
        this.caCode = caCode;
    }
    public void setCertInfo(AdditionalCertInfoContext certInfo) {
        this.certInfo = certInfo;
    }
    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }
    public void setOcspAddress(String ocspAddress) {
        this.ocspAddress = ocspAddress;
    }
    public void setPlain(String plain) {
        this.plain = plain;
    }
    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }
    public void setReqCertTrId(String reqCertTrId) {
        this.reqCertTrId = reqCertTrId;
    }
    public void setRlAddress(String rlAddress) {
        this.rlAddress = rlAddress;
    }
    public void setRlCode(String rlCode) {
        this.rlCode = rlCode;
    }
    public void setSecureChannelVersion(String secureChannelVersion) {
        this.secureChannelVersion = secureChannelVersion;
    }
    public void setSecureToken(String secureToken) {
        this.secureToken = secureToken;
    }

    public String toJSON(){
        String jsonString = OPGson.gson.toJson(this);
        return jsonString;
    }

    @Override
    public String toString() {
        // certInfo 를 제외한 필드 값을 포함하여 이 객체의 문자열 표현을 반환
        StringBuilder sb = new StringBuilder();
        // Each field is preceded by a decoded text segment, alternating between KSHsm.decodeString
        // and KSCertificateManager.decodeLiteral, and followed by a single quote. The append order
        // here (refNumber, authCode, caCode, caAddress, ocspAddress, plain, issueType,
        // reqCertTrId, rlCode, rlAddress, secureChannelVersion, secureToken) sets the output
        // order.
        sb.insert(0, KSHsm.decodeString(""));
        // Concatenating with a char never throws on null. For example, a null refNumber yields the
        // text "null" followed by a quote.
        sb.append(refNumber + '\'');
        sb.append(KSCertificateManager.decodeLiteral(""));
        sb.append(authCode + '\'');
        sb.append(KSHsm.decodeString(""));
        sb.append(caCode + '\'');
        sb.append(KSCertificateManager.decodeLiteral(""));
        sb.append(caAddress + '\'');
        sb.append(KSHsm.decodeString(""));
        sb.append(ocspAddress + '\'');
        sb.append(KSCertificateManager.decodeLiteral(""));
        sb.append(plain + '\'');
        sb.append(KSHsm.decodeString(""));
        sb.append(issueType + '\'');
        sb.append(KSCertificateManager.decodeLiteral(""));
        sb.append(reqCertTrId + '\'');
        sb.append(KSHsm.decodeString(""));
        sb.append(rlCode + '\'');
        sb.append(KSCertificateManager.decodeLiteral(""));
        sb.append(rlAddress + '\'');
        sb.append(KSHsm.decodeString(""));
        sb.append(secureChannelVersion + '\'');
        sb.append(KSCertificateManager.decodeLiteral(""));
        sb.append(secureToken + '\'');
        // The closing brace ends the listing after secureToken.
        sb.append('}');

        return sb.toString();
    }

    /**
     * issueType is a free string, and nothing in this class checks it against these constants or
     * against OPIssueType.
     */
    public static final String ISSUETYPE_SPASS = "";
    public static final String ISSUETYPE_INITECH = "";
    public static final String ISSUETYPE_RAON = "";
}
