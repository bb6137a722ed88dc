/*
 * Pairs an application ID with the key IDs registered for it, and maps itself to and from JSON
 * with a default Gson; GetRegistrationOut holds an array of these.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppRegistration implements UAFAPI {
	
    private String appID;
    private String[] keyIDs;
	@Override
	public String getMessage() {
		Gson gson=new GsonBuilder().create();
		return gson.toJson(this);
	}

	@Override
	public void setMessage(String msg) {
		Gson gson=new GsonBuilder().create();
		// setMessage overwrites both fields, so keys absent from msg leave them null.
		AppRegistration authInput = gson.fromJson(msg, this.getClass());
		this.appID = authInput.getAppID();
		this.keyIDs = authInput.getKeyIDs();
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	public String[] getKeyIDs() {
		return keyIDs;
	}
}
