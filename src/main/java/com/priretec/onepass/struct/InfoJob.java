/*
 * Holds one job description received as JSON. fromJSON builds it mostly through Gson field
 * mapping, while the append-job and multi-sign arrays are filled separately from org.json arrays.
 * Each setter replaces its field outright. The array setters parse each element through that
 * element type's own fromJSON and log parse errors instead of throwing them.
 */
package com.priretec.onepass.struct;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.context.MultiSignDataContext;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoJob implements CommonStruct {

	private final static String CLASS_NAME = "InfoJob";

	private String job;
	private String mainJob;
	private String issueType;
	private String transaction;
	private String transType;
	private String[] transactionList;
	private String fidoClientType;
	private byte[] signReqDt;

	private AppendJob[] appendJobList;

	private MultiSignDataContext[] multiSignData;

	/**
	 * Sets four fields to null explicitly; the other fields also start as null or null arrays by
	 * Java default.
	 */
	public InfoJob() {
		String METHOD_NAME = "InfoJob";
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, Registry.decodeXor(""));

		job = null;
		appendJobList = null;
		fidoClientType = null;
		transaction = null;
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, Registry.decodeXor(""));
	}

	/**
	 * Wraps a Gson syntax error in a plain Exception that carries only its message, so callers
	 * lose the original exception type.
	 */
	public static InfoJob fromJSON(String json) throws Exception {
		try {
			return OPGson.gson.fromJson(json, InfoJob.class);
		} catch (JsonSyntaxException e) {
			OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor("") + e);
			OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor(""));
			throw new Exception(e.getMessage());
		}
	}

	public AppendJob[] getAppendJobList() {
		return appendJobList;
	}

	public String getFidoClientType() {
		return fidoClientType;
	}

	/**
	 * @return the issueType
	 */
	public String getIssueType() {
		return issueType;
	}

	public String getJob() {
		return job;
	}

	public String getMainJob() {
		return mainJob;
	}

	public MultiSignDataContext[] getMultiSignData() {
		return multiSignData;
	}

	public byte[] getSignReqDt() {
		return signReqDt;
	}

	public String getTransType() {
		return transType;
	}

	public String getTransaction() {
		return transaction;
	}

	public String[] getTransactionList() {
		return transactionList;
	}

	/**
	 * Rebuilds appendJobList at the JSON array's size and returns the number of entries parsed, or
	 * 0 on a JSONException. In that failure case, appendJobList keeps the array allocated before
	 * the failure, and the slots from the failing element onward stay null.
	 */
	public int setAppendJobList(JSONArray jsonArray) {
		OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor(""));

		appendJobList = null;
		int len = 0;
		try {
			int count = jsonArray.length();
			appendJobList = new AppendJob[count];
			OnePassLogger.i(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor("") + count);

			for (int i = 0; i < count; i++) {
				AppendJob appendJob = new AppendJob();
				appendJob = AppendJob.fromJSON(jsonArray.getJSONObject(i).toString());
				appendJobList[i] = appendJob;
			}
			// only report the count once every entry was parsed
			len = count;
		} catch (JSONException e) {
			OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor("") + e.getMessage());
		}

		OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor(""));
		return len;
	}

	public void setFidoClientType(String fidoClientType) {
		this.fidoClientType = fidoClientType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setMainJob(String mainJob) {
		this.mainJob = mainJob;
	}

	public void setMultiSignData(MultiSignDataContext[] multiSignData) {
		this.multiSignData = multiSignData;
	}

	/**
	 * Parses a JSON array string into multiSignData. An empty array returns early and leaves the
	 * previous multiSignData in place. Any exception, including from malformed text, is logged and
	 * swallowed, possibly after multiSignData was already replaced by a partly filled array.
	 */
	public void setMultiSignDataFromJSON(String jsonStr) {
		try {
			JSONArray contexts = new JSONArray(jsonStr);

			int nArrSize = contexts.length();
			if (nArrSize <= 0) {
				OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor(""));
				return;
			}

			multiSignData = new MultiSignDataContext[nArrSize];

			for (int i = 0; i < nArrSize; i++) {
				JSONObject object = contexts.getJSONObject(i);
				MultiSignDataContext context = MultiSignDataContext.fromJSON(object.toString());
				multiSignData[i] = context;
			}
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), Registry.decodeXor("") + e);
		}
	}

	public void setSignReqDt(byte[] signReqDt) {
		this.signReqDt = signReqDt;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void setTransactionList(String[] transactionList) {
		this.transactionList = transactionList;
	}

}
