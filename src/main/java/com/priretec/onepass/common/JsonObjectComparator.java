/*
 * Orders JSON objects by the string each holds under one fixed key, falling back to whether the
 * key is present when a value cannot be read.
 */
package com.priretec.onepass.common;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

class JsonObjectComparator implements Comparator<JSONObject> {
	final String key;

	JsonObjectComparator(String k) {
		key = k;
	}

	@Override
	public int compare(JSONObject o1, JSONObject o2) {
		String key1, key2;
		try {
			key1 = o1.getString(key);
			key2 = o2.getString(key);
		} catch (JSONException e) {
			OnePassLogger.e("RaonUtil", MetadataTOCJwt.decodeString(""), ErrorCode.decodeString("") + e.getMessage());
			OnePassLogger.d("RaonUtil", MetadataTOCJwt.decodeString(""), ErrorCode.decodeString(""));
			// If either read throws, an object without the key sorts before one that has it (false
			// before true), and equal presence gives 0.
			return Boolean.compare(o1.has(key), o2.has(key));
		}
		OnePassLogger.d("RaonUtil", MetadataTOCJwt.decodeString(""), ErrorCode.decodeString(""));
		return key1.compareTo(key2);
	}
}
