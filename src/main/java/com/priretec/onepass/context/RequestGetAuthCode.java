/*
 * Carries a request for an auth code: the command, reqCertTrId, bizReqType and a nested
 * CertRegInfoContext, all turned into JSON by toJSON through OPGson.gson.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * 인증번호 발급을 요청한다.
 */
public class RequestGetAuthCode implements CommonContext{
    public static final String COMMAND_GETAUTHCODE = "requestGetAuthCode";    //the name of this command
    /**
     * Static string constants kept beside the command name; being static, they are not among the
     * instance fields that describe one request.
     */
    public static final String PARAM_AUTHCODE = "authCode";
    public static final String PARAM_REQCERTTRID = "reqCertTrId";

    private String command = COMMAND_GETAUTHCODE;
    private String reqCertTrId;
    private String bizReqType;
    /**
     * Stored as the setter receives it; toJSON writes this object's content nested inside the
     * request, and it stays null until setRegInfo is called.
     */
    private CertRegInfoContext regInfo;

    public String getBizReqType() {
        return bizReqType;
    }

    public CertRegInfoContext getRegInfo() {
        return regInfo;
    }

    public String getReqCertTrId() {
        return reqCertTrId;
    }

    public void setBizReqType(String bizReqType) {
        this.bizReqType = bizReqType;
    }

    public void setRegInfo(CertRegInfoContext regInfo) {
        this.regInfo = regInfo;
    }

    public void setReqCertTrId(String reqCertTrId) {
        this.reqCertTrId = reqCertTrId;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
