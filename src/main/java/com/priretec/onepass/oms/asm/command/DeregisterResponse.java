/*
 * Represents a deregistration response that adds no fields of its own. Parsing and both JSON forms
 * therefore work only on what ASMResponse declares, since Gson includes superclass fields. Parse
 * failures come back as a plain Exception with a message from Extension.decodeString.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DeregisterResponse extends ASMResponse {

	public static DeregisterResponse parseResponse(String json) throws Exception {
		Gson gson = (new GsonBuilder()).create();
		DeregisterResponse inst = null;

		try {
			inst = gson.fromJson(json, DeregisterResponse.class);

		} catch (JsonSyntaxException exception) {
			throw new Exception(Extension.decodeString(""));

		}

		return inst;
	}

	@Override
	public String toPrettyJson() {
		Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
		return gson.toJson(this);
	}

	@Override
	public String toJson() {
		Gson gson = (new GsonBuilder()).create();

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		// Wraps the parent's string form between two labels.
		return (new StringBuilder()).insert(0, AuthenticateOut.xorTransform("")).append(super.toString()).append(Extension.decodeString("")).toString();
	}

}
