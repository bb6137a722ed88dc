package com.priretec.onepass.common.util;

import com.priretec.onepass.gson.Gson;
import com.priretec.onepass.gson.GsonBuilder;
import com.priretec.onepass.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class OPGson {
	@Expose public static final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT | Modifier.FINAL).disableHtmlEscaping().create();
}
