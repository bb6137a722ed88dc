/*
 * Builds the request body for the bizReqCheck command. It carries transaction, device, service,
 * site, package, OS, SDK version and isSpass values, which the caller sets before toJSON
 * serializes the object with the shared Gson instance. Here the command has a public setter, so a
 * caller can reuse the same shape for a different command string.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class JobListContext implements CommonContext
{
    private String command = "bizReqCheck";
    private String trId;
    private String deviceId;
    private String svcId;
    private String siteId;
    private String packageNm;
    private String osKind;
    private String sdkVersion;
    /**
     * Kept as a String rather than a boolean, so it is sent as the exact text the caller sets and
     * appears quoted in the JSON.
     */
    private String isSpass;

    public String getCommand()
    {
        return this.command;
    }

    public String getDeviceId()
    {
        return this.deviceId;
    }

    public String getIsSpass()
    {
        return this.isSpass;
    }

    public String getOsKind()
    {
        return this.osKind;
    }

    public String getPackageNm()
    {
        return this.packageNm;
    }

    public String getSdkVersion()
    {
        return this.sdkVersion;
    }

    public String getSiteId()
    {
        return this.siteId;
    }

    public String getSvcId()
    {
        return this.svcId;
    }

    public String getTrId()
    {
        return this.trId;
    }

    /**
     * Replaces the bizReqCheck default. It should be set before toJSON, because the serialized
     * command is whatever this field holds at that moment.
     */
    public void setCommand(String command)
    {
        this.command = command;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setIsSpass(String isSpass)
    {
        this.isSpass = isSpass;
    }

    public void setOsKind(String osKind)
    {
        this.osKind = osKind;
    }

    public void setPackageNm(String packageNm)
    {
        this.packageNm = packageNm;
    }

    public void setSdkVersion(String sdkVersion)
    {
        this.sdkVersion = sdkVersion;
    }

    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId)
    {
        this.svcId = svcId;
    }

    public void setTrId(String trId)
    {
        this.trId = trId;
    }

    /**
     * Serializes all fields at call time, so calling a setter afterwards does not change a string
     * that was already produced.
     */
    public String toJSON()
    {
        return (OPGson.gson.toJson(this));
    }
}
