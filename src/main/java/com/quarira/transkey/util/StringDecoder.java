package com.quarira.transkey.util;

/**
 * Hidden-string decoder: the encoded strings are not in the code, so each method hands back
 * what it is given.
 */
public class StringDecoder {

    /**
     * A non-String argument throws ClassCastException; null comes back as null.
     */
    public static String decode(Object s) {
        return (String) s;
    }
}
