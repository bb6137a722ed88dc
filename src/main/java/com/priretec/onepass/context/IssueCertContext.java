/*
 * Builds the request body for the issueCert command, pairing a certificate string with a nested
 * IssueInfoContext. Gson serializes the nested object inside the request, either as a string in
 * toJSON or as a JsonElement tree in getObject.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class IssueCertContext implements CommonContext
{
    /**
     * Has no setter, so the command always stays issueCert.
     */
    private String        command = "issueCert";
    private String        certificate;
    private IssueInfoContext    issueInfo;

    public String getCertificate()
    {
        return certificate;
    }
    public IssueInfoContext getIssueInfoContext()
    {
        return issueInfo;
    }
    public Object getObject()
    {
        return OPGson.gson.toJsonTree(this);
    }
    public void setCertificate(String certificate)
    {
        this.certificate = certificate;
    }
    public void setIssueInfoContext(IssueInfoContext issueInfo)
    {
        this.issueInfo = issueInfo;
    }
    public String toJSON()
    {
        return OPGson.gson.toJson(this);
    }
}
