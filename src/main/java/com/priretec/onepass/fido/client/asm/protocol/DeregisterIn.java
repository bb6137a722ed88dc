/*
 * Arguments of a deregister request: the application ID and a single key ID, serialized with a
 * default Gson keyed by field name.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DeregisterIn implements UAFAPI {
	
	private String appID;
	private String keyID;

	@Override
	public String getMessage() {
		Gson gson=new GsonBuilder().create();
		return gson.toJson(this);
	}
	@Override
	public void setMessage(String msg) {
		Gson gson=new GsonBuilder().create();
		// Replaces both fields from the parsed copy; a missing key sets its field to null.
		DeregisterIn deregInput = gson.fromJson(msg, this.getClass());
		this.appID = deregInput.getAppID();
		this.keyID = deregInput.getKeyID();
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String getKeyID() {
		return keyID;
	}
	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}
	
}
