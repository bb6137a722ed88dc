/*
 * Holds an ASM response's status code and extensions and converts them to and from JSON with Gson;
 * response types extend it with their own data.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.io.ValidationHelper;

import java.util.Arrays;

public class ASMResponse {
	/**
	 * Primitive, so a parsed response with no statusCode key reads as 0, the same as an explicit
	 * zero.
	 */
	private int statusCode;
	private Extension[] exts;


	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public Extension[] getExts() {
		return exts;
	}

	public String toPrettyJson() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.setPrettyPrinting().create();

		String json = gson.toJson(this);
		return json;
	}

	/**
	 * Compact output; with Gson's default settings a null exts field is left out of the JSON.
	 */
	public String toJson18() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		String json = gson.toJson(this);
		return json;
	}

	/**
	 * Malformed JSON becomes a plain Exception; null input returns null rather than an empty
	 * response.
	 */
	public static ASMResponse parseResponse(String jsonData) throws Exception {
		Gson gson;
		ASMResponse resp = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		try {
			resp = gson.fromJson(jsonData, ASMResponse.class);
		}
		catch(JsonSyntaxException ex) {
			throw new Exception(ValidationHelper.unscramble(""));
		}

		return resp;
	}

	@Override
	public String toString() {
		String str = DisplayPNGCharacteristicsDescriptor.xorDecode("")+ statusCode
				+ ValidationHelper.unscramble("") + Arrays.toString(exts)
				+ DisplayPNGCharacteristicsDescriptor.xorDecode("");
		return str;
	}

	/** The JSON form; response types override it. */
	public String toJson() {
		return toJson18();
	}
}
