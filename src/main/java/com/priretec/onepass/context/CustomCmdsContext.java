/*
 * Collects command objects into one JSON array. Each command added is turned into a Gson tree.
 * toJSON serializes the holder, so the output is an object whose customCmds field holds that
 * array, and toJSONB64 Base64URL-encodes that text.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.google.gson.JsonArray;

public class CustomCmdsContext implements CommonContext {
	
	private JsonArray customCmds = null;

	public CustomCmdsContext() {

		customCmds = new JsonArray(); 
	}

	/**
	 * Null commands are dropped silently. The other commands keep their insertion order in the
	 * array.
	 */
	public void addCommand(Object cmd){
		if(cmd != null) {
			customCmds.add(OPGson.gson.toJsonTree(cmd));
		}
	}
	
	public JsonArray getCustomCmds() {
		return customCmds;
	}

	public void setCustomCmds(JsonArray customCmds) {
		this.customCmds = customCmds;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this) ;
	}

	public String toJSONB64() {
		return OPBase64URLHelper.encodeUrlToString(toJSON().getBytes());
	}
}
