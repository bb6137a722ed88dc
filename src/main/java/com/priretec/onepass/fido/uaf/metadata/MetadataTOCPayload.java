/*
 * Models the payload of a metadata table of contents: a number, a next-update string and an array
 * of entries. It parses and writes JSON through the shared Util.gson instance rather than building
 * a new Gson per call. Entries are parsed recursively as MetadataTOCPayloadEntry objects.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

public class MetadataTOCPayload {

	private int no;
	private String nextUpdate;
	private MetadataTOCPayloadEntry[] entries;

	/**
	 * Returns <code>MetadataTOCPayload</code> object from json string
	 * @param json string
	 * @return <code>MetadataTOCPayload</code> object
	 * @throws Exception
	 */
	public static MetadataTOCPayload fromJson(String json) throws Exception {
		try {
			// Only JsonSyntaxException is turned into a plain Exception; the entries array stays
			// null if the member is absent.
			return Util.gson.fromJson(json, MetadataTOCPayload.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(CustomDataBuilder.decode(""));
		}
	}

	public String getNextUpdate() {
		return nextUpdate;
	}

	public int getNo() {
		return no;
	}

	public String toJson() {
		return Util.gson.toJson(this);
	}

	public void setNo(int no) {
		this.no = no;
	}

	public void setNextUpdate(String nextUpdate) {
		this.nextUpdate = nextUpdate;
	}

	/**
	 * Keeps the caller's array reference, and getEntries returns that same array.
	 */
	public void setEntries(MetadataTOCPayloadEntry[] entries) {
		this.entries = entries;
	}
	
	public MetadataTOCPayloadEntry[] getEntries() {
		return entries;
	}

}
