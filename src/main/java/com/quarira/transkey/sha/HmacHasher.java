package com.quarira.transkey.sha;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keypad's keyed digest: HMAC of a (lower-case hex) string under the secure key, cut to the
 * first length bytes. It is the one HMAC of the SDK (callers once named it hash, computeHmac and
 * KeyedDigest.digest). The MAC algorithm's name is one of the code's hidden strings, so
 * Mac.getInstance refuses it and hmac stops there.
 * Also a hidden-string decoder: decode and xorDecode hand back what they are given.
 */
public class HmacHasher {

    public static String decode(Object s) {
        return (String) s;
    }

    public static String xorDecode(Object s) {
        return (String) s;
    }

    public static byte[] hmac(String data, byte[] key, int length) {
        try {
            Mac mac = Mac.getInstance(decode(""));
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
            // The data is hex text, so US-ASCII turns it into one byte per character.
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.US_ASCII));
            // Truncates and never pads. A length of 16 on a 32-byte digest gives 16 bytes, a
            // length past the digest gives the whole digest, and a negative length throws.
            byte[] out = new byte[Math.min(length, digest.length)];
            System.arraycopy(digest, 0, out, 0, out.length);
            return out;
        } catch (GeneralSecurityException e) {
            // Checked crypto errors become an unchecked IllegalStateException, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
