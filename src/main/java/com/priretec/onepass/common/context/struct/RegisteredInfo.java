/*
 * Ties a login id to an array of DeviceInfo, each of which holds AaidInfo and CertInfo arrays;
 * both fields stay null until set.
 */
package com.priretec.onepass.common.context.struct;

public class RegisteredInfo
{
    private DeviceInfo[] deviceList;
    private String loginId;
    
    public DeviceInfo[] getDeviceList() {
        return this.deviceList;
    }
    
    public String getLoginId() {
        return this.loginId;
    }
    
    public void setDeviceList(final DeviceInfo[] deviceList) {
        this.deviceList = deviceList;
    }
    
    public void setLoginId(final String loginId) {
        this.loginId = loginId;
    }
}
