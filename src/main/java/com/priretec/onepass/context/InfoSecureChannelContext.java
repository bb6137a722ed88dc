/*
 * Holds a nonce and a server public key received as JSON. fromJSON builds the object with the
 * shared Gson instance, and getServerPukToByte hands the key back as bytes after base64url
 * decoding.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.google.gson.JsonSyntaxException;

public class InfoSecureChannelContext implements CommonContext {
    private String nonce;
    private String serverPuk;

    public InfoSecureChannelContext() {
    }

    /**
     * A Gson syntax error is rethrown as a plain Exception that carries only its message. A null
     * or empty input makes Gson return null instead of throwing.
     */
    public static InfoSecureChannelContext fromJSON(String data) throws Exception {
        InfoSecureChannelContext ctx = null;

        try {
            ctx = OPGson.gson.fromJson(data, InfoSecureChannelContext.class);
        } catch (JsonSyntaxException x) {
            throw new Exception(x.getMessage());
        }
        return ctx;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getServerPuk() {
        return serverPuk;
    }

    public void setServerPuk(String serverPuk) {
        this.serverPuk = serverPuk;
    }

    /**
     * Returns null when the decoder throws, so callers must treat null as a key that could not be
     * read.
     */
    public byte[] getServerPukToByte() {
        byte[] ret = null;

        try {
            ret = OPBase64URLHelper.decodeUrlString(this.serverPuk);

        } catch (Exception e) {
            // 별다른작업없음
        }

        return ret;
    }
}
