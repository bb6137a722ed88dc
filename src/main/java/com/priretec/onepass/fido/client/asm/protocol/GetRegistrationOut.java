/*
 * Payload of a get-registrations response: an array of AppRegistration entries, each nested as a
 * JSON object under "appRegs" by a default Gson.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GetRegistrationOut implements UAFAPI {
	
    private AppRegistration[] appRegs;

	@Override
	public String getMessage() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	@Override
	public void setMessage(String msg) {
		Gson gson = new GsonBuilder().create();
		// Gson builds the nested AppRegistration objects by reflection, not through their
		// setMessage.
		GetRegistrationOut getRegOut = gson.fromJson(msg, this.getClass());
		this.appRegs = getRegOut.getAppRegs();
	}
	
	public void setAppRegs(AppRegistration[] appRegs) {
		this.appRegs = appRegs;
	}

	public AppRegistration[] getAppRegs() {
		return appRegs;
	}
}
