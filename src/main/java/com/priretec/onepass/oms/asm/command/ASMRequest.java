/*
 * Holds the fields shared by ASM requests (request type, ASM version, authenticator index and
 * extensions) and converts them to and from JSON with Gson. JSON keys match the private field
 * names in both directions. Request types extend it and add their own arguments.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

import java.util.Arrays;

public class ASMRequest {
	private String requestType;
	private Version asmVersion;
	/**
	 * Boxed, so a request without an index reads back as null rather than 0.
	 */
	private Short authenticatorIndex;
	private Extension[] exts;

	/**
	 * Gson calls this no-argument constructor when parsing, so version 1.0 stays in place whenever
	 * the JSON has no asmVersion.
	 */
	public ASMRequest() {
		asmVersion = new Version();
		asmVersion.setMajor((short) 1);
		asmVersion.setMinor((short) 0);
	}


	public void setAuthenticatorIndex(Short index) {
		authenticatorIndex = index;
	}

	public Version getAsmVersion()
	{
		return asmVersion;
	}

	public void setRequestType(String type) {
		requestType = type;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public Extension[] getExts() {
		return exts;
	}

	public String getRequestType() {
		return requestType;
	}

	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}


	public String toPrettyJson() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.setPrettyPrinting().create();

		// Gson serializes by the runtime class, so on a subclass this also writes the subclass's
		// fields.
		String json = gson.toJson(this);
		return json;
	}

	public String toJson17() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		String json = gson.toJson(this);
		return json;
	}

	/**
	 * Only JsonSyntaxException becomes a plain Exception; null or empty input gives a null result,
	 * which callers must check.
	 */
	public static ASMRequest parseRequest(String jsonData) throws Exception {
		Gson gson;
		ASMRequest resp = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		try {
			resp = gson.fromJson(jsonData, ASMRequest.class);
		}
		catch(JsonSyntaxException ex) {
			throw new Exception(TokenInfoReader.xorDecode(""));
		}

		return resp;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null extension array as null rather than throwing.
		String str = RequestServiceContext.decrypt("") + requestType
				+ TokenInfoReader.xorDecode("") + asmVersion
				+ RequestServiceContext.decrypt("") + authenticatorIndex
				+ TokenInfoReader.xorDecode("") + Arrays.toString(exts)
				+ RequestServiceContext.decrypt("");
		return str;
	}

	/** The JSON form; request types override it. */
	public String toJson() {
		return toJson17();
	}
}
