/*
 * Carries an extension command with a certificate and signed data. It can be serialized with
 * OPGson as a Gson tree or a JSON string, or as Base64URL-encoded JSON.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.common.util.OPBase64URLHelper;

public class ExtensionContext implements CommonContext {

	private String command;
	private String certificate;
	private String signedData;
	
	public String getCertificate() {
		return certificate;
	}
	
	public String getCommand() {
		return command;
	}
	
	@Override
	public Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}

	public String getSignedData() {
		return signedData;
	}


	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
	
	/**
	 * Encodes the toJSON text with the platform default charset and then Base64URL-encodes it, so
	 * the output follows any field change made before the call.
	 */
	@Override
	public String toJSONB64() {
		return OPBase64URLHelper.encodeUrlToString(toJSON().getBytes());
	}
}
