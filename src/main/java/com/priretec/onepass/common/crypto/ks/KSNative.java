/*
 * Exposes signing, verification, Diffie-Hellman and encryption operations as package-private
 * static wrappers that forward to KSNativeEngine. A static initializer first tries to load a
 * native library and tolerates a link failure. pkcs1Verify is the single public entry point. It
 * parses the signer certificate, picks an algorithm code from its signature algorithm, runs the
 * verify wrapper and turns a negative result into an exception.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.error.OPResultCode;

public class KSNative {
	public KSNative() {
    }
        
    static {
        // Runs once, when the class is first loaded. Catching UnsatisfiedLinkError lets the class
        // finish initializing, so the wrappers below stay callable.
        try {
        System.loadLibrary( CertInfo.decodeString("") );
        } catch (UnsatisfiedLinkError e) {} // not shipped: KSNativeEngine (stubs/lib) answers instead
    }

    /**
     * Each wrapper passes its arguments unchanged to the KSNativeEngine method of the same name
     * and returns that method's int result as is.
     */
    static int nativeGetDHPubKey(byte[] g_y) { return KSNativeEngine.nativeGetDHPubKey(g_y); }

    static int nativeGetDHK(byte[] pubKey, byte[]dhk) { return KSNativeEngine.nativeGetDHK(pubKey, dhk); }

    static int nativeEmeEncrypt(byte[] plainText, byte[] cipherText, int dataLen, byte[] encKey, int keyLen) { return KSNativeEngine.nativeEmeEncrypt(plainText, cipherText, dataLen, encKey, keyLen); }

    static int nativePkcs1Sign(byte[] hashData, byte[] signature, int keySize, byte[] pubKey, int keyLen, int type) { return KSNativeEngine.nativePkcs1Sign(hashData, signature, keySize, pubKey, keyLen, type); }

    static int nativePkcs1SignWithHash(byte[] plainData, byte[] signature, int keySize, byte[] pubKey, int keyLen, int type) { return KSNativeEngine.nativePkcs1SignWithHash(plainData, signature, keySize, pubKey, keyLen, type); }

    static int nativePkcs1SignOther(byte[] hashData, byte[] signature, int keySize, byte[] priKey, int keyLen, int type) { return KSNativeEngine.nativePkcs1SignOther(hashData, signature, keySize, priKey, keyLen, type); }

    static int nativePkcs1SignOtherWithHash(byte[] plainData, byte[] signature, int keySize, byte[] priKey, int keyLen, int type) { return KSNativeEngine.nativePkcs1SignOtherWithHash(plainData, signature, keySize, priKey, keyLen, type); }

    static int nativePkcs1Verify(byte[] plainData, int dataLen, byte[] cert, int certLen, byte[] sign, int signLen, int algo) { return KSNativeEngine.nativePkcs1Verify(plainData, dataLen, cert, certLen, sign, signLen, algo); }

    public static int pkcs1Verify(byte[] plainData, byte[] signedData, byte[] signerCert) throws Exception {
        KSX509 mKSX509 = null;
        // The certificate is parsed before any native call, so any exception from KSX509Util
        // leaves this method before verification starts.
        mKSX509 = new KSX509Util(signerCert);
        int algo;
        
        // Maps the certificate's signature algorithm name to the int code the engine expects. The
        // first matching branch gives 8, the second gives 9, and anything else falls through to 0.
        if( mKSX509.signatureAlgorithm.equals("") ) {
            algo = 8;
        } else if( mKSX509.signatureAlgorithm.equals("") ) {
            algo = 9;
        } else {
            algo = 0;
        }

        // Lengths come from the arrays themselves, so a null plainData or signedData throws
        // NullPointerException here, before the engine is reached.
        int rc = nativePkcs1Verify(plainData, plainData.length, signerCert, signerCert.length, signedData, signedData.length, algo);

        KSLogger.trace(OPResultCode.decryptString("") + rc);

        // Only a negative code becomes an exception. Zero and positive codes are returned to the
        // caller unchanged.
        if(rc < 0)
            throw new Exception(CertInfo.decodeString(""));
        return rc;
    }
}
