/*
 * Payload of a get-info response that lists authenticator descriptions, converted with a default
 * Gson.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GetInfoOut implements UAFAPI {
	
	/**
	 * Gson keys on the field name, so the JSON key here is "Authenticators" with a capital A, not
	 * the getter's spelling.
	 */
	private AuthenticatorInfo[] Authenticators;
	
	@Override
	public String getMessage() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	@Override
	public void setMessage(String msg) {
		Gson gson = new GsonBuilder().create();
		GetInfoOut getInfoOut = gson.fromJson(msg, this.getClass());
		this.Authenticators = getInfoOut.getAuthenticators();
	}

	public void setAuthenticators(AuthenticatorInfo[] authenticatorInfos) {
		this.Authenticators = authenticatorInfos;
	}

	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}
}
