package com.quarira.transkey;

/**
 * Hidden-string decoder: the encoded strings are not in the code, so each method hands back
 * what it is given.
 */
public class AlgorithmStrings {

    /**
     * A non-String argument throws ClassCastException; null comes back as null.
     */
    public static String decode(Object s) {
        return (String) s;
    }

    public static String xorDecode(Object s) {
        return (String) s;
    }

    public static String decodeString(Object s) {
        return (String) s;
    }
}
