/*
 * Holds eight certificate-related strings with getters and setters, kept by DeviceInfo in its
 * certList. It also has a static decodeString helper that XORs text with two alternating constant
 * characters.
 */
package com.priretec.onepass.common.context.struct;

public class CertInfo
{
    private String aaid;
    private String issueType;
    private String issuerDn;
    private String keyId;
    private String notAfter;
    private String oid;
    private String serialNumber;
    private String subjectDn;
    
    /**
     * Walks from the last character to the first, XORing the last with '[' and the one before with
     * ')', and keeps alternating. For example, length 3 uses '[', ')', '[' from index 0, while
     * length 4 uses ')', '[', ')', '['. The output keeps the input's length, an empty input yields
     * an empty string, a null input fails at length(), and decoding the result again returns the
     * original.
     */
    public static String decodeString(final String s) {
        final int length = s.length();
        final char[] value = new char[length];
        for (int i = length - 1; i >= 0; --i) {
            value[i] = (char)(s.charAt(i) ^ '[');
            --i;
            if (i < 0) {
                break;
            }
            value[i] = (char)(s.charAt(i) ^ ')');
        }
        return new String(value);
    }
    
    public String getAaid() {
        return this.aaid;
    }
    
    public String getIssueType() {
        return this.issueType;
    }
    
    public String getIssuerDn() {
        return this.issuerDn;
    }
    
    public String getKeyId() {
        return this.keyId;
    }
    
    public String getNotAfter() {
        return this.notAfter;
    }
    
    public String getOid() {
        return this.oid;
    }
    
    public String getSerialNumber() {
        return this.serialNumber;
    }
    
    public String getSubjectDn() {
        return this.subjectDn;
    }
    
    public void setAaid(final String aaid) {
        this.aaid = aaid;
    }
    
    public void setIssueType(final String issueType) {
        this.issueType = issueType;
    }
    
    public void setIssuerDn(final String issuerDn) {
        this.issuerDn = issuerDn;
    }
    
    public void setKeyId(final String keyId) {
        this.keyId = keyId;
    }
    
    public void setNotAfter(final String notAfter) {
        this.notAfter = notAfter;
    }
    
    public void setOid(final String oid) {
        this.oid = oid;
    }
    
    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }
    
    public void setSubjectDn(final String subjectDn) {
        this.subjectDn = subjectDn;
    }
}
