package com.priretec.onepass.oms.asm.utility;

import com.priretec.onepass.common.util.OPRandomKeyGenerator;

/**
 * Hidden-string decoders of this package: they hand back what they are given.
 */
public class RandomKeyGenerator extends OPRandomKeyGenerator {
    /**
     * Every method of this class returns its argument unchanged, null included, so callers get
     * exactly the literal they pass.
     */
    public static String B(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String xorChars(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }
}
