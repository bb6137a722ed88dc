/*
 * One shared Gson instance that skips fields marked transient or final in both directions and
 * leaves characters such as < and = unescaped.
 */
package com.priretec.onepass.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class OPGson {
	@Expose public static final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT | Modifier.FINAL).disableHtmlEscaping().create();
}
