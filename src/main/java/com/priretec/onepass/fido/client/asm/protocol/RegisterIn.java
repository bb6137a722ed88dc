/*
 * Arguments of a register request: application ID, user name, final challenge and attestation
 * type, mapped to JSON with a default Gson. The request adaptor deserializes args into this class
 * for the matching sub-datatype.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class RegisterIn implements UAFAPI {
	
	private String appID;
	private String username;
	private String finalChallenge;
	/**
	 * Boxed Short, so an absent attestation type stays null instead of becoming 0.
	 */
	private Short  attestationType;
	
	@Override
	public String getMessage() {		
		Gson gson=new GsonBuilder().create();
		return gson.toJson(this);
	}
	@Override
	public void setMessage(String msg) {
		Gson gson=new GsonBuilder().create();
		// All four fields are overwritten, including with null when msg omits them.
		RegisterIn regInput = gson.fromJson(msg, this.getClass());
		this.appID = regInput.getAppID();
		this.username = regInput.getUsername();
		this.finalChallenge = regInput.getFinalChallenge();
		this.attestationType = regInput.getAttestationType();
	}
	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getFinalChallenge() {
		return finalChallenge;
	}
	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}
	public Short getAttestationType() {
		return attestationType;
	}
	public void setAttestationType(Short attestationType) {
		this.attestationType = attestationType;
	}
	
}
