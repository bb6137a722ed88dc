/*
 * Shares one Gson instance that skips static and transient fields when converting and writes
 * characters such as < and & without HTML escaping.
 */
package com.priretec.onepass.fido.uaf.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Modifier;

/**
 * Common utility class
 *
 */
public class Util  {

	@Expose
	public final static Gson gson = new GsonBuilder()
			.excludeFieldsWithModifiers(Modifier.STATIC | Modifier.TRANSIENT)
			.disableHtmlEscaping()
			.create();

}
