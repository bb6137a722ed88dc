/*
 * Holds the one Gson instance that the classes in this package share for toJSON and for most of
 * their fromJSON calls.
 */
package com.priretec.onepass.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class GJson {
    /**
     * excludeFieldsWithModifiers replaces Gson's default exclusion of transient and static fields,
     * so here transient and final fields are skipped while a static non-final field would be
     * serialized. With HTML escaping off, characters such as <, > and & are written as they are
     * rather than as unicode escapes.
     */
    @Expose
    public static final Gson gson = new GsonBuilder()
                                        .excludeFieldsWithModifiers(Modifier.TRANSIENT | Modifier.FINAL)
                                        .disableHtmlEscaping().create();
}
