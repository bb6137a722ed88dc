/*
 * Holds lock and authentication-failure state for a device or service. fromJSON reads it from
 * JSON, and the state leaves either as JSON again or as an Android Bundle of strings. The
 * PROTOCOL_ constants are the Bundle keys used by toBundle, and each one equals the name of the
 * field it carries, so the JSON and the Bundle use the same key names. The counters and lock
 * status default to -1, limitTarget to 0, and the two time strings to "0".
 */
package com.priretec.onepass.context;

import android.os.Bundle;

import com.priretec.onepass.common.util.OPGson;

public class LockStatusContext implements CommonContext
{
    public static final String PROTOCOL_AUTHFAILALLOWCNT    = "authFailAllowCnt";
    public static final String PROTOCOL_AUTHFAILCNT         = "authFailCnt";
    public static final String PROTOCOL_AUTHFAILLOCKTIME    = "authFailLockTime";
    public static final String PROTOCOL_AUTHFAILTYPE        = "authFailType";
    public static final String PROTOCOL_LIMITTARGET         = "limitTarget";
    public static final String PROTOCOL_LOCKDT              = "lockDt";
    public static final String PROTOCOL_LOCKSTATUS          = "lockStatus";

    /**
     * The only int field that defaults to 0 instead of -1.
     */
    private int         limitTarget = 0;        // 잠김 항목
    private int         authFailType = -1;      // 실패 회수 제한 유형
    private int         authFailAllowCnt = -1;  // 인증 시도 제한 횟수
    private int         authFailCnt = -1;       // 인증 실패 회수
    private int         lockStatus = -1;        // 단말/서비스의 잠김 상태
    /**
     * Time values are kept as strings and never parsed here, so their format is whatever the JSON
     * or the setter supplies.
     */
    private String      lockDt = "0";               // 단말/서비스 잠김일시
    private String      authFailLockTime = "0";     // 인증 실패 잠금 시간

    public LockStatusContext()
    {
        super();
    }

    /**
     * Gson uses the no-argument constructor, so the field initializers run first and any key
     * missing from the JSON keeps its default. A null or empty rspJson returns null.
     */
    public static LockStatusContext fromJSON(String rspJson)
    {
        return OPGson.gson.fromJson(rspJson, LockStatusContext.class);
    }

    public int getAuthFailAllowCnt()
    {
        return this.authFailAllowCnt;
    }

    public int getAuthFailCnt()
    {
        return this.authFailCnt;
    }

    public String getAuthFailLockTime()
    {
        return this.authFailLockTime;
    }

    public int getAuthFailType()
    {
        return this.authFailType;
    }

    public int getLimitTarget()
    {
        return this.limitTarget;
    }

    public String getLockDt()
    {
        return this.lockDt;
    }

    public int getLockStatus()
    {
        return this.lockStatus;
    }

    public void setAuthFailAllowCnt(int authFailAllowCnt)
    {
        this.authFailAllowCnt = authFailAllowCnt;
    }

    public void setAuthFailCnt(int authFailCnt)
    {
        this.authFailCnt = authFailCnt;
    }

    public void setAuthFailLockTime(String authFailLockTime)
    {
        this.authFailLockTime = authFailLockTime;
    }

    public void setAuthFailType(int authFailType)
    {
        this.authFailType = authFailType;
    }

    public void setLimitTarget(int limitTarget)
    {
        this.limitTarget = limitTarget;
    }

    public void setLockDt(String lockDt)
    {
        this.lockDt = lockDt;
    }

    public void setLockStatus(int lockStatus)
    {
        this.lockStatus = lockStatus;
    }

    /**
     * Writes into the given Bundle so lock values can join extras already there. A null argument
     * gets a fresh Bundle, and existing entries under the same seven keys are overwritten.
     */
    public Bundle toBundle(Bundle oBundle)
    {
        Bundle ret = oBundle;

        if(ret == null) {
            ret = new Bundle();
        }

        // Every value is stored as a String, with the ints converted by String.valueOf, so readers
        // must use getString and parse. For example, authFailCnt 3 is stored as "3", and the
        // untouched default is stored as "-1".
        ret.putString(PROTOCOL_LIMITTARGET, String.valueOf(this.limitTarget));
        ret.putString(PROTOCOL_AUTHFAILTYPE, String.valueOf(this.authFailType));
        ret.putString(PROTOCOL_AUTHFAILALLOWCNT, String.valueOf(this.authFailAllowCnt));
        ret.putString(PROTOCOL_AUTHFAILCNT, String.valueOf(this.authFailCnt));
        ret.putString(PROTOCOL_LOCKSTATUS, String.valueOf(this.lockStatus));
        // lockDt and authFailLockTime are put unchanged, so a null passed to their setters is
        // stored as a null String under the key.
        ret.putString(PROTOCOL_LOCKDT, this.lockDt);
        ret.putString(PROTOCOL_AUTHFAILLOCKTIME, this.authFailLockTime);

        return ret;
    }

    public String toJSON()
    {
        return OPGson.gson.toJson(this);
    }
}
