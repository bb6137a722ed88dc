/*
 * Carries only the command "revokeCert", which getObject gives as a Gson tree and toJSON as a
 * string.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class RevokeCertContext implements CommonContext {

	private String command = "revokeCert";
	
	public String getCommand() {
		return this.command;
	}
	
	public Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}

	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
