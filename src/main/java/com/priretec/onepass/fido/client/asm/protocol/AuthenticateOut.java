/*
 * Payload of an authenticate response: an assertion string and the scheme naming its format,
 * mapped to JSON with a default Gson whose keys match the field names.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticateOut implements UAFAPI {
	private String assertionScheme;
	private String assertion;
	
	public String getAssertionScheme() {
		return assertionScheme;
	}
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}
	public String getAssertion() {
		return assertion;
	}
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	@Override
	public String getMessage() {
		Gson gson=new GsonBuilder().create();
		return gson.toJson(this);
	}
	@Override
	public void setMessage(String msg) {
		Gson gson=new GsonBuilder().create();
		// Only the two fields are copied, so anything else in msg is ignored.
		AuthenticateOut authInput = gson.fromJson(msg, this.getClass());
		this.assertionScheme = authInput.getAssertionScheme();
		this.assertion = authInput.getAssertion();
	}
	
}
