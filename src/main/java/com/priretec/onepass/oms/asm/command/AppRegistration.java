/*
 * Pairs an application ID with its key IDs and converts the pair to and from JSON under the keys
 * appID and keyIDs.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class AppRegistration {
	private String      appID;
	private String[]    keyIDs;

	public AppRegistration() {
	}

	/**
	 * Stores the given array itself, so later changes by the caller show through getKeyIDs.
	 */
	public AppRegistration(String appID, String[] keyIDs) {
		this.appID = appID;
		this.keyIDs = keyIDs;
	}

	public void setAppID(String p) {
		this.appID = p;
	}

	public void setKeyIDs(String[] p) {
		this.keyIDs = p;
	}

	/**
	 * Hands out the stored array, not a copy.
	 */
	public String[] getKeyIDs() {
		return this.keyIDs;
	}

	public String getAppID() {
		return this.appID;
	}

	public String toPrettyJson() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.setPrettyPrinting().create();

		String json = gson.toJson(this);
		return json;
	}

	public String toJson19() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		String json = gson.toJson(this);
		return json;
	}

	/**
	 * Syntax errors become a plain Exception; null input yields null rather than an empty
	 * registration.
	 */
	public static AppRegistration parseAppRegistration( String jsonData) throws Exception
	{
		Gson gson;
		AppRegistration resp = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		try {
			resp = gson.fromJson(jsonData, AppRegistration.class);
		}
		catch(JsonSyntaxException ex) {
			throw new Exception(DeregisterIn.decodeString(""));
		}

		return resp;
	}

	@Override
	public String toString() {
		// A null keyIDs array prints as null.
		String str = AuthenticatorInfo.decodeString("") + appID
				+ DeregisterIn.decodeString("") + Arrays.toString(keyIDs)
				+ AuthenticatorInfo.decodeString("");

		return str;
	}
}
