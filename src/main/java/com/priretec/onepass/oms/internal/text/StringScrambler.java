package com.priretec.onepass.oms.internal.text;

/**
 * Hidden-string decoders of this package: they hand back what they are given.
 */
public class StringScrambler {
    /**
     * Returns s unchanged, so callers get the literal as written.
     */
    public static String decode(String s) {
        return s;
    }
}
