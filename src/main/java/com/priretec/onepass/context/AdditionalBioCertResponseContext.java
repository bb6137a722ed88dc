/*
 * Holds a certificate string and a pukHash string as a response payload. getObject turns them into
 * a Gson tree and toJSON turns them into a JSON string, both through the shared OPGson instance.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class AdditionalBioCertResponseContext implements CommonContext{
	
	private String certificate;

	public String getCertificate() {
		return certificate;
	}

	@Override
	public Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}
	

	private String pukHash;
	public String getPukHash() {
		return pukHash;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	public void setPukHash(String pukHash) {
		this.pukHash = pukHash;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
