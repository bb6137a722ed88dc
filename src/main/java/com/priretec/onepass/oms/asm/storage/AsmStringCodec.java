package com.priretec.onepass.oms.asm.storage;

/**
 * Hidden-string decoders of this package: they hand back what they are given.
 */
public class AsmStringCodec {
    /**
     * Returns its argument unchanged, null included; nothing is decoded here.
     */
    public static String decode(String s) {
        return s;
    }
}
