/*
 * Parses a server reply that carries a resultCode and a nested CustomChallengeContext. It reads
 * through GJson and writes back out through OPGson.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.application.GJson;

public class DregServerResponse implements CommonContext{
	
	private String resultCode;
	private CustomChallengeContext customChallenge;
	
	/**
	 * Uses GJson.gson, not OPGson. The nested customChallenge object is bound into a
	 * CustomChallengeContext by field name.
	 */
	public static DregServerResponse fromJSON(String serialized_context) {
		return GJson.gson.fromJson(serialized_context, DregServerResponse.class);
	}

	public CustomChallengeContext getCustomChallenge() {
		return customChallenge;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setCustomChallenge(CustomChallengeContext customChallenge) {
		this.customChallenge = customChallenge;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
