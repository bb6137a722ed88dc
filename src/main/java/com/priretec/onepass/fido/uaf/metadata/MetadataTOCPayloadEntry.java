/*
 * Models one table-of-contents entry, parsed and written through the shared Util.gson instance.
 * nextUpdate-style values here are kept as raw strings: timeOfLastStatusChange, hash and url are
 * stored exactly as found in the JSON and never parsed. statusReports holds StatusReport objects
 * mapped by the same Gson call.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

public class MetadataTOCPayloadEntry {

	private String aaid;
	private String hash;
	private String url;
	private String timeOfLastStatusChange;
	private StatusReport[] statusReports;

	/**
	 * Returns <code>MetadataTOCPayloadEntry</code> object from json string
	 * @param json string
	 * @return <code>MetadataTOCPayloadEntry</code> object
	 * @throws Exception
	 */
	public static MetadataTOCPayloadEntry fromJson(String json) throws Exception {
		try {
			return Util.gson.fromJson(json, MetadataTOCPayloadEntry.class);
		} catch (JsonSyntaxException e) {
			// Its error text comes from VerificationMethodDescriptor.decodeXor, not from a helper
			// in this class.
			throw new Exception(VerificationMethodDescriptor.decodeXor(""));
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAaid() {
		return aaid;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getTimeOfLastStatusChange() {
		return timeOfLastStatusChange;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public String getHash() {
		return hash;
	}

	public void setTimeOfLastStatusChange(String timeOfLastStatusChange) {
		this.timeOfLastStatusChange = timeOfLastStatusChange;
	}

	/**
	 * Stores the caller's array reference; getStatusReports returns that same array, not a copy.
	 */
	public void setStatusReports(StatusReport[] statusReports) {
		this.statusReports = statusReports;
	}

	public StatusReport[] getStatusReports() {
		return statusReports;
	}

	/**
	 * Null fields follow the serialization settings of Util.gson.
	 */
	public String toJson() {
		return Util.gson.toJson(this);
	}

}
