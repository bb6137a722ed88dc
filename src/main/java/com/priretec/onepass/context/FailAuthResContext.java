/*
 * Parses the server's reply to a failure report into a result code, a message and a data string,
 * and lets callers read single named values out of that data string. fromJSON copies each of the
 * three values only when its key is present, so absent ones stay null. getResultDataByName parses
 * resultData again on each call and turns any parse or lookup failure into a null return after
 * logging it.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

public class FailAuthResContext implements CommonContext {
	private static final String CLASS_NAME = "FailAuthResContext";

	private String resultCode = null;
	private String resultMsg = null;
	private String resultData = null;

	public FailAuthResContext() {
	}

	/**
	 * Throws JSONException when rspJson cannot be parsed as a JSON object. Missing keys are
	 * skipped rather than treated as errors.
	 */
	public static FailAuthResContext fromJSON(String rspJson) throws JSONException {
		FailAuthResContext context = new FailAuthResContext();
		JSONObject json = new JSONObject(rspJson);

		// The has() check guards each getString, because getString throws when the key is missing.
		if (json.has("resultCode")) {
			context.setResultCode(json.getString("resultCode"));
		}

		if (json.has(PatternAccuracyDescriptor.decodeString(""))) {
			context.setResultMsg(json.getString(PatternAccuracyDescriptor.decodeString("")));
		}

		if (json.has(PatternAccuracyDescriptor.decodeString(""))) {
			context.setResultData(json.getString(PatternAccuracyDescriptor.decodeString("")));
		}

		return context;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	/**
	 * Returns null when resultData is null, is not a JSON object, or lacks the key. For example,
	 * resultData {"a":"1"} gives "1" for name a and null for name b.
	 */
	public String getResultDataByName(String name) {
		OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""), PatternAccuracyDescriptor.decodeString(""));

		String ret = null;
		try {
			JSONObject json = new JSONObject(this.resultData);
			ret = json.getString(name);
		} catch (Exception x) {
			OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""), PatternAccuracyDescriptor.decodeString("") + x.getMessage());
			OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""), PatternAccuracyDescriptor.decodeString("") + name);
			ret = null;
		}
		OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""), PatternAccuracyDescriptor.decodeString(""));

		return (ret);
	}
}
