/*
 * Turns a server-sent JSON array of job entries into an ordered InfoJob array and hands the jobs
 * out one at a time. parseJobs sorts the entries by their "order" field, copies the optional
 * fields into each InfoJob, and records jobCount. nextJob then walks the array using nextIndex and
 * currentIndex. The class also carries per-flow values such as the access token, client id,
 * request data, server URL and payload for other code to read. setMainJobName must run before
 * parseJobs, because each parsed job copies the main job name at parse time.
 */
package com.priretec.onepass.config;

import android.content.Context;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.OnePassResponseParser;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.struct.InfoJob;

import org.json.JSONArray;
import org.json.JSONException;

public class JobListManager {
	public static final String JOB_COMPLETE = "complete";
	private static final String LOG_TAG = "OPJobListManager";
	public InfoJob[] jobs;
	/**
	 * nextIndex is the slot nextJob hands out next; currentIndex is the slot it last handed out,
	 * or -1 before the first call.
	 */
	private int nextIndex;
	private int currentIndex;
	/**
	 * jobCount is the length of the last array given to parseJobs; reset does not clear it.
	 */
	private int jobCount;
	private String accessToken;
	private String clientId;
	private String mainJobName;
	private String requestData;
	private String serverUrl;
	private String payload;
	private final String KEY_APPEND_JOB_LISTS = "appendJobLists";
	private final String KEY_JOB = "job";
	private final String KEY_ORDER = "order";
	private final String KEY_FIDO_CLIENT_TYPE = "fidoClientType";
	private final String KEY_TRANSACTION = "transaction";
	private final String KEY_TRANSACTION_LIST = "transactionList";
	private final String KEY_TRANS_TYPE = "transType";
	private final String KEY_SIGN_REQ_DT = "signReqDt";
	private final String KEY_MULTI_SIGN_DATA = "multiSignData";
	private final String KEY_ISSUE_TYPE = "issueType";
	public JobListManager(){
		reset();
	}
	
	public String getPayload() {
		return this.payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
	
	public void setMainJobName(String jobName){
		this.mainJobName = jobName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Clears only the job array and both indexes; jobCount and the per-flow values stay as they
	 * were.
	 */
	public void reset(){
		jobs = null;
		nextIndex = 0;
		currentIndex = -1;
	}
	
	/**
	 * Returns the job most recently returned by nextJob, or null before the first nextJob call
	 * after a reset or parse.
	 */
	public InfoJob getCurrentJob(){
		if(jobs != null && jobs.length > 0 && currentIndex >= 0){
			return jobs[currentIndex];
		} else {
			return null;
		}
	}
	
	public int getNextIndex(){
		return this.nextIndex;
	}
	
	/**
	 * Returns the number of input entries, or 0 when a JSONException stops parsing; empty input
	 * returns 0 and leaves jobs null.
	 */
	public int parseJobs(JSONArray jobJsonArray) {

		OnePassLogger.d(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
		this.jobs = null;
		this.jobCount = jobJsonArray.length();
		if (jobCount <= 0) {
			OnePassLogger.d(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
			return jobCount;
		}

		// The indexes are reset only after the empty check, so empty input leaves the previous
		// indexes unchanged.
		reset();

		try {
			InfoJob job;
			JSONArray jobList = new JSONArray();
			// Jobs run in "order" sequence: input orders 2, 1, 3 become jobs[0..2] holding orders
			// 1, 2, 3.
			jobList = RaonUtil.sortJsonArray(jobJsonArray, "order");
			int jsonArrayLength = jobList.length();

			// 받은 Job 리스트를 생성하자.
			this.jobs = new InfoJob[jsonArrayLength];

			OnePassLogger.i(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode("") + jsonArrayLength);
			for (int i = 0; i < jsonArrayLength; i++) {
				job = new InfoJob();
				job.setMainJob(this.mainJobName);
				// "job" is required here; getString throws JSONException when it is missing, and
				// the catch below handles that.
				job.setJob(jobList.getJSONObject(i).getString("job"));
				if (jobList.getJSONObject(i).has("fidoClientType"))
					job.setFidoClientType(jobList.getJSONObject(i).getString("fidoClientType"));

				if (jobList.getJSONObject(i).has("issueType"))
					job.setIssueType(jobList.getJSONObject(i).getString("issueType"));

				if (jobList.getJSONObject(i).has("appendJobLists")) {
					// Appended jobs are sorted by "order" in the same way as the top-level list.
					JSONArray appendJobArray = RaonUtil.sortJsonArray(
							jobList.getJSONObject(i).getJSONArray("appendJobLists"), "order");

					job.setAppendJobList(appendJobArray);
				}

				if (jobList.getJSONObject(i).has("transaction")) {
					job.setTransaction(jobList.getJSONObject(i).getString("transaction"));
				}
				if (jobList.getJSONObject(i).has("transactionList")) {
					JSONArray transactionListJson = jobList.getJSONObject(i).getJSONArray("transactionList");
					int transactionCount = transactionListJson.length();
					String[] transactionList = new String[transactionCount];
					for (int k = 0; k < transactionCount; k++) {
						transactionList[k] = transactionListJson.optString(k);
					}
					job.setTransactionList(transactionList);
				}
				if (jobList.getJSONObject(i).has("transType")) {
					job.setTransType(jobList.getJSONObject(i).getString("transType"));
				}

				if (jobList.getJSONObject(i).has("signReqDt")) {
					// getBytes encodes the string with the platform default charset.
					job.setSignReqDt(jobList.getJSONObject(i).getString("signReqDt").getBytes());
				}

				if (jobList.getJSONObject(i).has("multiSignData")) {
					job.setMultiSignDataFromJSON(jobList.getJSONObject(i).getString("multiSignData"));
				}

				this.jobs[i] = job;
			}
		} catch (JSONException je) {
			OnePassLogger.e(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode("") + je.getMessage());
			// jobs may still hold the entries built before the error, but jobCount 0 makes nextJob
			// return null.
			jobCount = 0;
		}

		OnePassLogger.d(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
		return jobCount;
	}

	/**
	 * With jobCount 2, successive calls return jobs[0], then jobs[1], then a new InfoJob whose job
	 * is "complete" on every later call; with jobCount 0 it returns null.
	 */
	public InfoJob nextJob() {
		OnePassLogger.d(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
		// The new instance is only used as the "complete" marker; in the normal case it is
		// replaced by the array entry.
		InfoJob job = new InfoJob();

        if (this.jobCount <= this.nextIndex) {
            if (this.jobCount == 0) {
                OnePassLogger.w(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
                OnePassLogger.d(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
                return null;
            }
            OnePassLogger.i(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
            // On completion, currentIndex still points at the last real job, so getCurrentJob
            // keeps returning that job.
            job.setJob(JOB_COMPLETE);
        }
        else {
            this.currentIndex = this.nextIndex;
            job = this.jobs[this.nextIndex++];
        }

		if (job != null) {
			OnePassLogger.i(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode("") + job.getJob());
		}

		OnePassLogger.d(LOG_TAG, StatusCode.decode(""), CustomDataBuilder.decode(""));
		return job;
	}

	public InfoJob[] getJobs() {

		return jobs;
	}

	public void setServerUrl(String url) {
		serverUrl = url;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getClientId() {
		return clientId;
	}

	// parseServerInfo keeps the reply's AAID list in SessionState
	public String[] getAaidList() {
		return SessionState.getAaidList();
	}

	public int getJobCount() {
		return jobCount;
	}

	public String getMainJobName() {
		return this.mainJobName;
	}

	/**
	 * Resolves a string resource keyed by the main job name, not by any device data.
	 */
	public String getDeviceInfo(Context context) {
		return OnePassResponseParser.resolveStringResource(this.mainJobName, context);
	}
}
