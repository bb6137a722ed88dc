/*
 * Holds public string constants for the crypto package; AES_ALGORITHM and RSA_ALGORITHM carry the
 * standard JCA algorithm names, and as compile-time constants every field's value is inlined into
 * the classes that reference it, so changing one means recompiling those classes.
 */
package com.priretec.onepass.fido.crypto;

public class CryptoConstants {
    public static final String CONSTANT_A = "";
    public static final String CONSTANT_B = "";
    public static final String CONSTANT_D = "";
    public static final String CONSTANT_E = "";
    public static final String CONSTANT_F = "";
    public static final String AES_ALGORITHM = "AES";
    public static final String CONSTANT_J = "";
    public static final String CONSTANT_K = "";
    public static final String RSA_ALGORITHM = "RSA";
    public static final String CONSTANT_P = "";
    public static final String CONSTANT_Q = "";
    public static final String CONSTANT_S = "";
    public static final String CONSTANT_W = "";
    public static final String CONSTANT_Y = "";
}
