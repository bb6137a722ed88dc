package com.priretec.onepass.oms.asm.storage;

/**
 * Hidden-string decoders of this package: they hand back what they are given.
 */
public class ExternalInterface {
    /**
     * Returns its argument unchanged, null included; nothing is decoded here.
     */
    public static String xorDecode(String s) {
        return s;
    }
}
