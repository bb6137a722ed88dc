/*
 * Carries the arguments of an authenticate request: the application ID, key IDs, final challenge
 * and transactions. It converts them to and from JSON with Gson, using the field names as keys.
 * AuthenticateRequest nests it under the key args.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.auth.AuthChange;

import java.util.Arrays;

public class AuthenticateIn {
	private String appID;
	private String[]    keyIDs;
	private String      finalChallenge;
	/**
	 * The singular field name is the JSON key; getTransactions returns this same array.
	 */
	private Transaction[]   transaction;


	public void setAppID(String p) {
		this.appID = p;
	}

	public String getAppID() {
		return this.appID;
	}

	public void setFinalChallenge(String f) {
		this.finalChallenge = f;
	}

	public String getFinalChallenge() {
		return this.finalChallenge;
	}

	public void setKeyIDs(String[] p) {
		this.keyIDs = p;
	}

	public String[] getKeyIDs() {
		return this.keyIDs;
	}

	public void setTransaction(Transaction[] t) {
		this.transaction = t;
	}

	public Transaction[] getTransaction() {
		return this.transaction;
	}

	public String toPrettyJson() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.setPrettyPrinting().create();

		String json = gson.toJson(this);
		return json;
	}

	public String toJson20() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		String json = gson.toJson(this);
		return json;
	}

	public static AuthenticateIn parseAuthenticateIn( String jsonData) throws Exception
	{
		Gson gson;
		AuthenticateIn resp = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		try {
			// Fields absent from the JSON stay null; for example, input without transaction makes
			// getTransaction return null, not an empty array.
			resp = gson.fromJson(jsonData, AuthenticateIn.class);
		}
		catch(JsonSyntaxException ex) {
			throw new Exception( AuthChange.unscramble(""));
		}

		return resp;
	}

	@Override
	public String toString() {
		String str = OMSFingerPrintDesign.decodeString("") + appID
				+ AuthChange.unscramble("") + Arrays.toString(keyIDs)
				+ OMSFingerPrintDesign.decodeString("") + finalChallenge
				+ AuthChange.unscramble("") + Arrays.toString(transaction)
				+ OMSFingerPrintDesign.decodeString("");

		return str;
	}

	/**
	 * Returns the same array reference as getTransaction.
	 */
	public Transaction[] getTransactions() {
		return getTransaction();
	}
}
