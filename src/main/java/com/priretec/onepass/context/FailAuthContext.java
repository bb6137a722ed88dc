/*
 * Builds the request body that reports a local authentication failure. Callers fill the
 * transaction, device, user, job, result and authenticator fields through the setters, and toJSON
 * then serializes the object with the shared Gson instance. The command field starts as the
 * reportLocalAuthFail constant and has no setter, so each request from this class carries that
 * command. authType stays FIDO1 unless setAuthType replaces it.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class FailAuthContext implements CommonContext
{
// 요청
    private final String COMMAND_FAILAUTH = "reportLocalAuthFail";
    private String        command = COMMAND_FAILAUTH;
    private String        trId         = null;      // 거래 식별자
    private String        deviceId     = null;      // 단말기 식별 정보
    private String        userId       = null;      // 사용자 식별 정보
    private String        job          = null;      // 거래 식별 코드
    /**
     * Primitive, so it can never be null: it keeps 0 until setResultCode runs and is always
     * written as a number in the JSON.
     */
    private int           resultCode   = 0;         // 결과 코드

    private String        resultMsg    = null;      // 결과 메시지

    private String        aaid         = null;      // 인증기 Aaid
    /**
     * The default is a value, not null, so a caller that never calls setAuthType still sends
     * FIDO1.
     */
    private String        authType = "FIDO1";       // 인증 타입
    private String        reflectFlag  = null;      // 반영 플래그

    public String getAaid()
    {
        return this.aaid;
    }

    public String getAuthType()
    {
        return this.authType;
    }

    public String getCommand()
    {
        return this.command;
    }

    public String getDeviceId()
    {
        return this.deviceId;
    }

    public String getJob()
    {
        return this.job;
    }

    public String getReflectFlag()
    {
        return this.reflectFlag;
    }

    public int getResultCode()
    {
        return this.resultCode;
    }

    public String getResultMsg()
    {
        return this.resultMsg;
    }

    public String getTrId()
    {
        return this.trId;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public void setAaid(String aaid)
    {
        this.aaid = aaid;
    }

    public void setAuthType(String authType)
    {
        this.authType = authType;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setJob(String job)
    {
        this.job = job;
    }

    public void setReflectFlag(String reflectFlag)
    {
        this.reflectFlag = reflectFlag;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg)
    {
        this.resultMsg = resultMsg;
    }

    public void setTrId(String trId)
    {
        this.trId = trId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * Gson reads the fields reflectively, so the JSON keys follow the field names declared above
     * unless OPGson.gson sets a naming policy. Renaming a field changes what the server receives.
     */
    public String toJSON()
    {
        return (OPGson.gson.toJson(this));
    }
}
