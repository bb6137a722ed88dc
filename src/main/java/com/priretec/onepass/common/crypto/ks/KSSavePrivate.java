/*
 * Holds one string in encrypted form: setData encrypts the string's bytes with SEED in CBC mode
 * under the key and iv fields, and getData decrypts them and decodes the text with a named
 * charset. setData has to run before getData so that encryptedData is set, and a charset failure
 * makes getData return an empty string.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.logger.OnePassLogger;

import java.io.UnsupportedEncodingException;

public class KSSavePrivate {
    private static final String logTag = "KSSavePrivate";
    String key = "";
    String iv = "";
    byte[] encryptedData;
    byte[] plainData;

    public String getData() {
        KSSeed seed = new KSSeed();
        try {
            // Decrypts with the bytes of the key and iv fields, the same ones setData used, so
            // both must stay unchanged between the two calls.
            plainData = seed.CBCDecrypt(encryptedData, key.getBytes(), iv.getBytes());
        } catch (KSException e) {
            OnePassLogger.e(logTag, KSCms.decodeXor(""), e.getMessage());
        }
        try {
            String strSignedAttrs = new String(plainData, KSDH.decodeXor(""));
            return strSignedAttrs;
        } catch (UnsupportedEncodingException e) {
            OnePassLogger.e(logTag, KSCms.decodeXor(""), e.getMessage());
        }
        return "";
    }

    public void setData(String str) {
        byte[] signedAttrs = str.getBytes();

        KSSeed seed = new KSSeed();
        try {
            encryptedData = seed.CBCEncrypt(signedAttrs, key.getBytes(), iv.getBytes());
            seed.CBCEncrypt(signedAttrs, key.getBytes(), iv.getBytes());
            plainData = seed.CBCDecrypt(encryptedData, key.getBytes(), iv.getBytes());
        } catch (KSException e) {
            OnePassLogger.e(logTag, KSDH.decodeXor(""), e.getMessage());
        }
    }
}
