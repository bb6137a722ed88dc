package com.priretec.onepass.common.context.struct;

public class AcceptedAaidInfo
{
    private String aaid;
    private String vendorId;
    private String verificationType;
    
    public String getAaid() {
        return this.aaid;
    }
    
    public String getVendorId() {
        return this.vendorId;
    }
    
    public String getVerificationType() {
        return this.verificationType;
    }
    
    public void setAaid(final String aaid) {
        this.aaid = aaid;
    }
    
    public void setVendorId(final String vendorId) {
        this.vendorId = vendorId;
    }
    
    public void setVerificationType(final String verificationType) {
        this.verificationType = verificationType;
    }
}
