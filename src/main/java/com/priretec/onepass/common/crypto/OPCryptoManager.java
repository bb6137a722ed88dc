/*
 * Process-wide switch, off by default; OPCryptoHelper reads it only when first choosing its
 * helper.
 */
package com.priretec.onepass.common.crypto;

public class OPCryptoManager {

    private static boolean enabled = false;

    public static void enableCMVP(boolean enable) {
        enabled = enable;
    }
    public static boolean isEnableCMVP() {
        return enabled;
    }
}
