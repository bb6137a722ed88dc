package com.priretec.onepass.common;

/**
 * Every method returns its argument unchanged, null included.
 */
public class StringDecoder {

    public static String decode(final String s) {
        return s;
    }

    public static String decodeString(final String s) {
        return s;
    }

    public static String xorDecode(final String s) {
        return s;
    }

    public static String decodeXor(final String s) {
        return s;
    }
}
