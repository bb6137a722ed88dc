package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.gson.Gson;
import com.priretec.onepass.gson.GsonBuilder;
import com.priretec.onepass.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class GJson {
    @Expose
    public static final Gson gson = new GsonBuilder()
                                        .excludeFieldsWithModifiers(Modifier.TRANSIENT | Modifier.FINAL)
                                        .disableHtmlEscaping().create();
}
