/*
 * Stores three strings supplied to the constructor in package-private fields that have no
 * accessors, so only code in the same package can read them.
 */
package com.priretec.onepass.struct;

public class InfoSamsungPass implements CommonStruct
{
    String appId = null;
    String appCertHash = null;
    String certFilter = null;
    
    public InfoSamsungPass(String appId, String appCertHash, String certFilter) 
    {
        this.appId = appId;
        this.appCertHash = appCertHash;
        this.certFilter = certFilter;
    }
}
