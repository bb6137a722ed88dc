/*
 * Arguments of an authenticate request: the application ID, the key IDs to choose from, the final
 * challenge and transaction entries. The request adaptor deserializes args into this class for the
 * matching sub-datatype, while its own getMessage and setMessage use a plain Gson.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.priretec.onepass.fido.uaf.protocol.Transaction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticateIn implements UAFAPI {
	
	private String appID;
	private String[] keyIDs;
	private String finalChallenge;
	/**
	 * Gson names the JSON key after the field, so this array is read and written under
	 * "transaction".
	 */
	private Transaction [] transaction;
	
	@Override
	public String getMessage() {		
		Gson gson=new GsonBuilder().create();
		return gson.toJson(this);
	}
	@Override
	public void setMessage(String msg) {
		Gson gson=new GsonBuilder().create();
		// A fresh default Gson is built on each call; the parsed copy's four fields replace this
		// object's, and missing keys become null.
		AuthenticateIn authInput = gson.fromJson(msg, this.getClass());
		this.appID = authInput.getAppID();
		this.keyIDs = authInput.getKeyIDs();
		this.finalChallenge = authInput.getFinalChallenge();
		this.transaction = authInput.getTransaction();
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String[] getKeyIDs() {
		return keyIDs;
	}
	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}
	public String getFinalChallenge() {
		return finalChallenge;
	}
	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}
	public Transaction[] getTransaction() {
		return transaction;
	}
	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}
	
}
