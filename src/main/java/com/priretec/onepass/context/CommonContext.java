package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPGson;

/**
 * Base of the contexts sent to the server: their JSON form.
 */
public interface CommonContext extends com.priretec.onepass.common.context.data.CommonContext {

	default String toJSON() {
		return OPGson.gson.toJson(this);
	}

	default Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}

	/**
	 * getBytes() uses the platform default charset, UTF-8 on Android, before Base64URL encoding.
	 */
	default String toJSONB64() {
		return OPBase64URLHelper.encodeUrlToString(toJSON().getBytes());
	}
}
