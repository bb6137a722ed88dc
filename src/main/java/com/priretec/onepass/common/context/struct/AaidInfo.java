/*
 * Plain holder of six private strings, reached only through getters and setters; DeviceInfo keeps
 * instances in its aaidList array.
 */
package com.priretec.onepass.common.context.struct;

/**
 * No constructor is declared, so every field starts null until it is set. aaid and keyId are also
 * fields of CertInfo.
 */
public class AaidInfo
{
    private String aaid;
    private String keyId;
    private String vendorId;
    private String vendorNm;
    private String verificationNm;
    private String verificationType;
    
    public String getAaid() {
        return this.aaid;
    }
    
    public String getKeyId() {
        return this.keyId;
    }
    
    public String getVendorId() {
        return this.vendorId;
    }
    
    public String getVendorNm() {
        return this.vendorNm;
    }
    
    public String getVerificationNm() {
        return this.verificationNm;
    }
    
    public String getVerificationType() {
        return this.verificationType;
    }
    
    public void setAaid(final String aaid) {
        this.aaid = aaid;
    }
    
    public void setKeyId(final String keyId) {
        this.keyId = keyId;
    }
    
    public void setVendorId(final String vendorId) {
        this.vendorId = vendorId;
    }
    
    public void setVendorNm(final String vendorNm) {
        this.vendorNm = vendorNm;
    }
    
    public void setVerificationNm(final String verificationNm) {
        this.verificationNm = verificationNm;
    }
    
    public void setVerificationType(final String verificationType) {
        this.verificationType = verificationType;
    }
}
