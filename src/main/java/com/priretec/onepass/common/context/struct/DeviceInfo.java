/*
 * Groups one device id with arrays of AaidInfo and CertInfo entries. The arrays are stored and
 * returned as given, without copying, and stay null until set.
 */
package com.priretec.onepass.common.context.struct;

public class DeviceInfo
{
    private AaidInfo[] aaidList;
    private CertInfo[] certList;
    private String deviceId;
    
    public AaidInfo[] getAaidList() {
        return this.aaidList;
    }
    
    public CertInfo[] getCertList() {
        return this.certList;
    }
    
    public String getDeviceId() {
        return this.deviceId;
    }
    
    public void setAaidList(final AaidInfo[] aaidList) {
        this.aaidList = aaidList;
    }
    
    public void setCertList(final CertInfo[] certList) {
        this.certList = certList;
    }
    
    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }
}
