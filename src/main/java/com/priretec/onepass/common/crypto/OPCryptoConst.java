/*
 * Holds the fixed names that crypto code passes to the Java security APIs: provider names, cipher
 * and hash algorithms, a certificate type, signature algorithms and elliptic-curve names. Only the
 * values are shared, and nothing here is computed. OPCryptoHelper uses ALG_AES as the algorithm of
 * the SecretKeySpec it builds from a wrap key.
 */
package com.priretec.onepass.common.crypto;

public class OPCryptoConst {

    /**
     *
     * JCA/JCE 지원 Provider
     *
     */
    public static final String Provider_BC  = "";
    public static final String Provider_SC = "";

    /**
     *
     * JCE 지원 알고리즘
     *
     */
    public static final String ALG_AES     = "AES";
    public static final String ALG_RSA     = "RSA";

    /**
     *
     * JCA 지원 알고리즘
     *
     */
    public static final String ALG_SHA1PRNG   = "";
    public static final String ALG_HmacSHA256   = "";
    public static final String ALG_SHA_1   = "";
    public static final String ALG_SHA_256   = "";
    public static final String ALG_ECDSA   = "";

    /**
     *
     * JCE 지원 인증서
     *
     */
    public static final String CERT_X509      = "";

    /**
     *
     * JCA 지원 서명 전자서명 알고리즘
     *
     */
    public static final String SIG_ALG_SHA256withECDSA = "";
    public static final String SIG_ALG_RSASSA_PSS = "";

    /**
     *
     * Elliptic Curve (ECDSA) - NamedCurves
     *
     */
    public static final String NAMED_CURVES_ECDSA_SECP256R1   = "";
    public static final String NAMED_CURVES_ECDSA_SECP256K1 = "";
}
