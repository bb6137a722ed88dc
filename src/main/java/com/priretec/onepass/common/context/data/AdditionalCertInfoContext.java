/*
 * Carries one certificate record (issue type, AAID, certificate, public key, serial number, status
 * code and token serial) as a plain bean. It converts to and from JSON through the shared
 * OPGson.gson instance. AdditionalIssueInfoContext holds one of these records, and
 * AdditionalInfoContext holds an array of them.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.util.OPGson;

/**
 * No constructor is declared, so every field starts null until a setter or Gson fills it.
 */
public class AdditionalCertInfoContext implements CommonContext {

    private String issueType;           // 이슈타입
    private String aaid;                // AAID
    private String certificate;         // 인증서 (certificate)
    private String publicKey;           // 공개키
    private String serialNumber;        // 시리얼 번호
    private String statusCode;          // 처리 상태 코드
    private String tokenSN;             // 토큰 시리얼 정보


    /**
     * By default Gson maps JSON keys onto the Java field names, so keys must match names such as
     * "tokenSN" exactly. Missing keys leave their fields null.
     */
    public static AdditionalCertInfoContext fromJSON(String jsonParam){
        return OPGson.gson.fromJson(jsonParam, AdditionalCertInfoContext.class);
    }

    public String getAaid() {
        return aaid;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getIssueType() {
        return issueType;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getTokenSN() {
        return tokenSN;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    /**
     * Serializes all seven fields, including the public key, serial number and status code that
     * toString leaves out.
     */
    public String toJSON(){
        String jsonString = OPGson.gson.toJson(this);
        return jsonString;
    }

    @Override
    public String toString() {

        // Each of issueType, aaid, certificate and tokenSN is written after its own decoded text
        // segment and followed by a single quote, and the result closes with '}'. A null field
        // prints as "null". publicKey, serialNumber and statusCode never appear.
        StringBuilder sb = new StringBuilder();

        // insert at position 0 of the still-empty builder has the same effect as append.
        sb.insert(0, OPResultCode.decryptString(""));
        sb.append(issueType);
        sb.append('\'');
        sb.append(KSCms.decodeXor(""));
        sb.append(this.aaid);
        sb.append('\'');
        sb.append(OPResultCode.decryptString(""));
        sb.append(certificate);
        sb.append('\'');
        sb.append(KSCms.decodeXor(""));
        sb.append(tokenSN);
        sb.append('\'');
        sb.append('}');

        return sb.toString();
    }
}
