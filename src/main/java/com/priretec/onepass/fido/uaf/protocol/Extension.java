/*
 * Holds one UAF extension made of an id, data kept in base64url form, and a fail_if_unknown flag,
 * with Gson conversion and an empty validate.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;

import java.io.UnsupportedEncodingException;

public class Extension implements UAFObject {
    private final static String CLASS_NAME = "Extension";

    private String id;
    private String data;
    private boolean fail_if_unknown;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Copies data exactly as parsed, already encoded, without passing it through setData again.
     */
    @Override
    public void fromJSON(String json) {
        Extension parsed = Util.gson.fromJson(json, Extension.class);
        this.id = parsed.getId();
        this.data = parsed.getData();
        this.fail_if_unknown = parsed.isFailIfUnknown();
    }

    public String getData() {
        return data;
    }

    /**
     * Stores value as base64url of its UTF-8 bytes, so getData returns the encoded form. Java
     * always supports UTF-8, so the catch does not run in practice. A null value throws
     * NullPointerException.
     */
    public void setData(String value) {
        byte[] bytes = null;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            OnePassLogger.e(CLASS_NAME, ResponseManager.decodeXor(""), e.getMessage());
        }
        this.data = OPBase64URLHelper.encodeUrlToString(bytes);
    }

    public void setFailIfUnknown(boolean failIfUnknown) {
        this.fail_if_unknown = failIfUnknown;
    }

    public boolean isFailIfUnknown() {
        return this.fail_if_unknown;
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    @Override
    public void validate() {

    }
}
