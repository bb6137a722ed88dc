package com.priretec.onepass.struct;

/**
 * Authenticator entry of the server's job list: AAID, verification type and name, vendor.
 */
public class AuthenticatorVendorInfo {

    public String aaid;
    public String verificationType;
    public String verificationNm;
    public String vendor;
    public String vendorId;

    /**
     * Only aaid has an accessor; the other fields are read directly.
     */
    public String getAAID() {
        return aaid;
    }
}
