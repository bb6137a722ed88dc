/*
 * Holds the data of a token save request (secure token, device key, token serial, channel version,
 * package name) and serializes it with the shared Gson instance. It can produce a JSON string, a
 * JSON tree or a JSON array.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class TokenSaveContext implements CommonContext {
	
	/**
	 * Starts as "tokenSave"; setCommand can replace it, and the current value is what gets
	 * serialized.
	 */
	private String command = "tokenSave";
	private String secureToken;
	private String devicePuk;
	private String tokenSN;
	private String secureChannelVersion;
	private String packageNm;
	
	public TokenSaveContext() {}
	
	public String getCommand() {
		return this.command;
	}
	
	public String getDevicePuk() {
		return this.devicePuk;
	}

	/**
	 * The return type is Object, but the value is the JsonElement that Gson builds from the
	 * fields' values at the time of the call.
	 */
	public Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}
	
	public String getPackageNm() {
		return this.packageNm;
	}
	
	public String getSecureChannelVersion() {
		return this.secureChannelVersion;
	}
	
	public String getSecureToken() {
		return this.secureToken;
	}
	
	public String getTokenSN() {
		return tokenSN;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public void setDevicePuk(String devicePuk) {
		this.devicePuk = devicePuk;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public void setSecureChannelVersion(String secureChannelVersion) {
		this.secureChannelVersion = secureChannelVersion;
	}

	public void setSecureToken(String secureToken) {
		this.secureToken = secureToken;
	}
	
	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}
	
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}

	/**
	 * Wraps the single serialized object in a one-element array, so the result has the form
	 * [{"command":"tokenSave",...}] rather than a bare object.
	 */
	public String toJSONArray() {
		JsonArray jarr = new JsonArray();
		JsonElement je = OPGson.gson.toJsonTree(this);
		jarr.add(je);
		return jarr.toString();
	}
}
