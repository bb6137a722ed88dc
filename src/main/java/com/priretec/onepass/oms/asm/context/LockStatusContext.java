/*
 * Holds an authentication lock state, parsed from JSON by fromJSON and copied into an Android
 * Bundle. Gson builds the object through the no-arg constructor, so a key absent from the JSON
 * keeps its field default. Those defaults are -1 for the integer counters and status, "0" for
 * lockDt and authFailLockTime, and 0 for limitTarget.
 */
package com.priretec.onepass.oms.asm.context;

import android.os.Bundle;

import com.priretec.onepass.common.util.OPGson;

/**
 * 잠금상태 정보 클래스
 */
public class LockStatusContext {
	public static final String PROTOCOL_AUTHFAILALLOWCNT = "authFailAllowCnt";
	public static final String PROTOCOL_AUTHFAILCNT = "authFailCnt";
	public static final String PROTOCOL_AUTHFAILLOCKTIME = "authFailLockTime";
	public static final String PROTOCOL_AUTHFAILTYPE = "authFailType";
	public static final String PROTOCOL_LIMITTARGET = "limitTarget";
	public static final String PROTOCOL_LOCKDT = "lockDt";
	public static final String PROTOCOL_LOCKSTATUS = "lockStatus";
	private int authFailAllowCnt = -1;
	private int authFailCnt = -1;
	private String authFailLockTime = "0";
	private int authFailType = -1;
	private int limitTarget;
	private String lockDt = "0";
	private int lockStatus = -1;

	public LockStatusContext() {
	}

	public static LockStatusContext fromJSON(String json) {
		return OPGson.gson.fromJson(json, LockStatusContext.class);
	}

	public int getAuthFailAllowCnt() {
		return authFailAllowCnt;
	}

	public int getAuthFailCnt() {
		return authFailCnt;
	}

	public String getAuthFailLockTime() {
		return authFailLockTime;
	}

	public int getAuthFailType() {
		return authFailType;
	}

	public int getLimitTarget() {
		return limitTarget;
	}

	public String getLockDt() {
		return lockDt;
	}

	public int getLockStatus() {
		return lockStatus;
	}

	public void setAuthFailAllowCnt(int value) {
		authFailAllowCnt = value;
	}

	public void setAuthFailCnt(int value) {
		authFailCnt = value;
	}

	public void setAuthFailLockTime(String value) {
		authFailLockTime = value;
	}

	public void setAuthFailType(int value) {
		authFailType = value;
	}

	public void setLimitTarget(int value) {
		limitTarget = value;
	}

	public void setLockDt(String value) {
		lockDt = value;
	}

	public void setLockStatus(int value) {
		lockStatus = value;
	}

	/**
	 * Writes into the given Bundle, or into a new one when null, and returns it, so lock data can
	 * be merged into an existing Bundle. Entries already under these seven keys are overwritten.
	 * Integers are stored as strings; for example, the default authFailCnt goes in as "-1".
	 */
	public Bundle toBundle(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// These literal keys equal the PROTOCOL_* constants, so keep the two in step when
		// renaming.
		bundle.putString("limitTarget", String.valueOf(limitTarget));
		bundle.putString("authFailType", String.valueOf(authFailType));
		bundle.putString("authFailAllowCnt", String.valueOf(authFailAllowCnt));
		bundle.putString("authFailCnt", String.valueOf(authFailCnt));
		bundle.putString("lockStatus", String.valueOf(lockStatus));
		// lockDt and authFailLockTime are put as they are, so a null set through their setters is
		// stored as null.
		bundle.putString("lockDt", lockDt);
		bundle.putString("authFailLockTime", authFailLockTime);
		return bundle;
	}

	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
