/*
 * Holds a long timestamp and two short values, code and flags, and converts them to and from JSON
 * with Gson. Because there are no annotations, the JSON keys are the raw field names a, i and y
 * rather than the getter names. fromJson rewraps malformed JSON as a plain Exception.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.command.RegisterOut;

public class StampedRecord {
    // Field names double as the JSON keys.
    private long a;
    /**
     * In JSON, i carries the code and y carries the flags, so a payload that uses "code" or
     * "flags" as keys leaves these fields at 0.
     */
    private short i;
    private short y;

    public static StampedRecord fromJson(String json) throws Exception {
        Gson gson= new GsonBuilder().setPrettyPrinting().create();
        StampedRecord instance;
        try {
            instance = gson.fromJson(json, StampedRecord.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(ASMAccessDlgHelper.decodeString(""));
        }
        return instance;
    }

    public long getTimestamp() {
        return a;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public short getFlags() {
        return y;
    }

    public void setTimestamp(long timestamp) {
        this.a = timestamp;
    }

    public void setCode(short code) {
        this.i = code;
    }

    public short getCode() {
        return i;
    }

    public void setFlags(short flags) {
        this.y = flags;
    }

    @Override
    public String toString() {
        // The output order is timestamp, flags, then code, which differs from the order the fields
        // are declared in.
        return new StringBuilder().insert(0, RegisterOut.decodeString("")).append(this.a).append(ASMAccessDlgHelper.decodeString("")).append(this.y).append(RegisterOut.decodeString("")).append(this.i).append(ASMAccessDlgHelper.decodeString("")).toString();
    }
}
