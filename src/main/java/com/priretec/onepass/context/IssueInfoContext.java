/*
 * Holds the details of a certificate issuance, filled through setters and turned into JSON by the
 * shared Gson instance. IssueCertContext embeds it as its issueInfo field, so the field names here
 * become nested keys in that request.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class IssueInfoContext implements CommonContext
{
    private String           issueType;
    /**
     * These explicit null initializers give the same value that Java gives the String fields
     * declared without one, so an unset field of either kind behaves the same way.
     */
    private String           caCode    = null;
    private String           rlAddress = null;
    private String           rlCode    = null;
    private String           evid;
    private String           authCode;
    private String           refNumber = null;
    private String           pukHash;

    public String getAuthCode()
    {
        return this.authCode;
    }
    public String getCaCode()
    {
        return this.caCode;
    }
    public String getEvid()
    {
        return this.evid;
    }
    public String getIssueType()
    {
        return this.issueType;
    }
    /**
     * Returns a Gson JsonElement tree rather than a string, so a caller can place it inside a
     * larger JSON structure without parsing it again.
     */
    public Object getObject()
    {
        return OPGson.gson.toJsonTree(this);
    }
    public String getPukHash()
    {
        return this.pukHash;
    }
    /**
     * 인증서 참조번호
     *
     * @return 인증서 참조번호
     */
    public String getRefNumber()
    {
        return this.refNumber;
    }
    public String getRlAddress()
    {
        return this.rlAddress;
    }
    public String getRlCode()
    {
        return this.rlCode;
    }
    public void setAuthCode(String authCode)
    {
        this.authCode = authCode;
    }
    public void setCaCode(String caCode)
    {
        this.caCode = caCode;
    }
    public void setEvid(String evid)
    {
        this.evid = evid;
    }
    public void setIssueType(String issueType)
    {
        this.issueType = issueType;
    }
    public void setPukHash(String pukHash)
    {
        this.pukHash = pukHash;
    }
    public void setRefNumber(String refNumber)
    {
        this.refNumber = refNumber;
    }
    public void setRlAddress(String rlAddress)
    {
        this.rlAddress = rlAddress;
    }
    public void setRlCode(String rlCode)
    {
        this.rlCode = rlCode;
    }
    /**
     * Key names come from the field names, so renaming any field changes the nested JSON that
     * IssueCertContext sends.
     */
    public String toJSON()
    {
        return OPGson.gson.toJson(this);
    }
}
