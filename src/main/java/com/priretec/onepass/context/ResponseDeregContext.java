/*
 * Holds a deregistration result (command, transaction id, result code and a nested spass object)
 * and serializes it to JSON with the shared Gson instance.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class ResponseDeregContext implements CommonContext {

	/**
	 * There is no setter, so within this class command stays "delResultResp".
	 */
	private String command = "delResultResp";
	private String trId;
	private String resultCode;
	/**
	 * Package-private with no modifier; when set, it is serialized as a nested JSON object under
	 * its field name.
	 */
	AdditionalSPassResponseContext spass;
	
	public String getCommand() {
		return this.command;
	}

	public String getResultCode() {
		return this.resultCode;
	}

	public AdditionalSPassResponseContext getSpass() {
		return this.spass;
	}

	public String getTrId() {
		return this.trId;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setSpass(AdditionalSPassResponseContext spass) {
		this.spass = spass;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
