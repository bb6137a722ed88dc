/*
 * Holds a pair of short numbers, exposed as major and minor, and converts it to and from JSON with
 * Gson. fromJson turns malformed JSON into a plain Exception, and toJson writes both fields under
 * their annotated keys. toString puts the two numbers between fixed text pieces.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.command.Extension;

public class ShortPair {
    // The JSON keys are the standard major and minor.
    @SerializedName("major")
    private short a;
    @SerializedName("minor")
    private short y;

    public ShortPair() {
    }

    public ShortPair(short major, short minor) {
        this.a = major;
        this.y = minor;
    }

    /**
     * Only JsonSyntaxException is caught and rewrapped. Any other runtime exception from Gson
     * passes through unchanged.
     */
    public static ShortPair fromJson(String json) throws Exception {
        // Pretty printing only affects output, so the parse result does not depend on it.
        Gson gson= new GsonBuilder().setPrettyPrinting().create();
        ShortPair instance;
        try {
            instance = gson.fromJson(json, ShortPair.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(OMSFingerPrintDesign.decodeString(""));
        }
        return instance;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Gson writes the field a under "major" and the field y under "minor", so this output can
        // be read back by fromJson.
        return gson.toJson(this);
    }

    public short getMinor() {
        return y;
    }

    public void setMinor(short minor) {
        this.y = minor;
    }

    public short getMajor() {
        return a;
    }

    public void setMajor(short major) {
        this.a = major;
    }

    @Override
    public String toString() {
        // The text is built as a prefix, then major, then a separator, then minor, then a suffix.
        return new StringBuilder().insert(0, Extension.decodeString("")).append(this.a).append(OMSFingerPrintDesign.decodeString("")).append(this.y).append(Extension.decodeString("")).toString();
    }
}
