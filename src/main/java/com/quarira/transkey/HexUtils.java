package com.quarira.transkey;

/**
 * Hidden-string decoder of the keypad (decode hands back what it is given) with the hex and
 * key-word helpers of CipherStrings under this name.
 */
public class HexUtils {

    public static String decode(Object s) {
        return (String) s;
    }

    /**
     * Same output as CipherStrings, including an empty string for null.
     */
    public static String asHexString(byte[] bytes) {
        return CipherStrings.asHexString(bytes);
    }

    public static int DEC_WORD(int word) {
        return CipherStrings.DEC_WORD(word);
    }
}
