package com.priretec.onepass.context;

public class IdentityConfirmationContext implements CommonContext
{
    private String deviceId;
    private String loginId;
    /**
     * uid has no getter, but Gson reads fields directly, so toJSON() still writes it.
     */
    private String uid;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getLoginId() {
        return this.loginId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
