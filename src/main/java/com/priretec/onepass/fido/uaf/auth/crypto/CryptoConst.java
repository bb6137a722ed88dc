/*
 * Names the algorithms, curves, provider and certificate type used by the Java security factory
 * lookups; CryptoHelper passes ALG_AES to SecretKeySpec, ALG_SHA_256 to MessageDigest, CERT_X509
 * to CertificateFactory and ALG_SHA1PRNG to SecureRandom.
 */
package com.priretec.onepass.fido.uaf.auth.crypto;

public class CryptoConst {
	public final static String NAMED_CURVES_ECDSA_SECP256R1		= "";
	public final static String NAMED_CURVES_ECDSA_SECP256K1		= "";

	public final static String ALG_SHA_256						= "";
	public final static String ALG_SHA_1						= "";
	public final static String SIG_ALG_SHA256withECDSA			= "";
    public final static String SIG_ALG_RSASSA_PSS				= "";
    public final static String ALG_ECDSA						= "";
    public final static String ALG_RSA							= "RSA";
    public final static String Provider_BC						= "";
	public final static String CERT_X509						= "";
    public final static String ALG_SHA1PRNG						= "";
    public final static String ALG_HmacSHA256					= "";
    public final static String ALG_AES							= "AES";
}
