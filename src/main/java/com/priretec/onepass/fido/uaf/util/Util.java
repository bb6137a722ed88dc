package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.gson.Gson;
import com.priretec.onepass.gson.GsonBuilder;
import com.priretec.onepass.gson.annotations.Expose;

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
