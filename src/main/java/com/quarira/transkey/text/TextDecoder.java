package com.quarira.transkey.text;

/**
 * Hidden-string decoder: the encoded strings are not in the code, so each method hands back
 * what it is given.
 */
public class TextDecoder {

    /**
     * A non-String argument throws ClassCastException; null comes back as null.
     */
    public static String decodeText(Object s) {
        return (String) s;
    }
}
