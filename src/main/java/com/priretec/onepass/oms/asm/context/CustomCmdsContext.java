/*
 * Collects command objects in a Gson JsonArray, converting each one with OPGson's toJsonTree as it
 * is added. The whole wrapper serializes to JSON or to Base64URL-encoded JSON.
 */
package com.priretec.onepass.oms.asm.context;

import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonArray;
import com.priretec.onepass.common.util.OPBase64URLHelper;

/**
 * 커스텀 커맨드 정의 클래스
 */
public class CustomCmdsContext {
	private JsonArray customCmds = null;

	public CustomCmdsContext() {
		customCmds = new JsonArray();
	}

	/**
	 * A null command is dropped rather than stored as a JSON null element.
	 */
	public void addCommand(Object customCmd) {
		if (customCmd != null) {
			customCmds.add(OPGson.gson.toJsonTree(customCmd));
		}
	}

	public JsonArray getCustomCmds() {
		return customCmds;
	}

	public void setCustomCmds(JsonArray cmds) {
		customCmds = cmds;
	}

	public String toJSON() {
		return OPGson.gson.toJson(this);
	}

	public String toJSONB64() {
		// getBytes uses the platform default charset before the Base64URL encoding.
		return OPBase64URLHelper.encodeToString(toJSON().getBytes());
	}
}
