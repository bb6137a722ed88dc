/*
 * Carries the two arguments of a deregistration, appID and keyID, and converts them to and from
 * JSON with Gson under those exact key names; DeregisterRequest holds one as its args. It also
 * supplies a static string helper that neighbouring classes call for message and label text.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSManager;

public class DeregisterIn {
	private String appID;
	private String keyID;

	/**
	 * Returns null for null or empty input. A JsonSyntaxException becomes a plain Exception whose
	 * message comes from OMSManager.decodeString.
	 */
	public static DeregisterIn fromJson(String json) throws Exception {
		Gson gson = (new GsonBuilder()).create();

		DeregisterIn result = null;

		try {
			result = gson.fromJson(json, DeregisterIn.class);

		} catch (JsonSyntaxException exception) {
			throw new Exception(OMSManager.decodeString(""));

		}
		return result;
	}

	// Walks the string from the end, XOR-ing characters alternately with 0x65 and 0x10.
	public static String decodeString(String encoded) {
		// Uses the same backward walk with keys 0x65 and 0x10. For length 2, position 1 uses 0x65
		// and position 0 uses 0x10.
		int length = encoded.length();
		char[] decoded = new char[length];
		int index = length - 1;
		while (index >= 0) {
			decoded[index] = (char) (encoded.charAt(index) ^ 0x65);
			int next = index - 1;
			if (next < 0) {
				break;
			}
			index = next - 1;
			decoded[next] = (char) (encoded.charAt(next) ^ 0x10);
		}
		return new String(decoded);
	}

	public String getAppID() {
		return this.appID;
	}

	public void setKeyID(String i_keyID) {
		this.keyID = i_keyID;
	}

	public String toJson() {
		Gson gson = (new GsonBuilder()).create();
		return gson.toJson(this);
	}

	public void setAppID(String i_appID) {
		this.appID = i_appID;
	}

	public String getKeyID() {
		return this.keyID;
	}

	public String toPrettyJson() {
		Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		// Wraps appID and keyID between labels; an unset field prints as null.
		return (new StringBuilder()).insert(0, AuthenticateOut.xorTransform("")).append(this.appID).append(OMSManager.decodeString("")).append(this.keyID).append(AuthenticateOut.xorTransform("")).toString();
	}


}
