package com.priretec.onepass.pattern.core;

/**
 * Hidden-string decoders of this package: they hand back what they are given.
 */
public class AesCipher {
    /**
     * Returns s unchanged, so callers get the literal as written.
     */
    public static String decode(String s) {
        return s;
    }
}
