package com.priretec.onepass.common.crypto.ks;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * PKCS#1 v1.5 RSA: encryption (RSAES) and signature with SHA-256 (RSASSA).
 */
public class KSPkcs1 {

    private static PublicKey toKey(KSPkcs1PublicKey key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.modulus, key.publicExponent));
    }

    /**
     * Only modulus and exponent are used, so private-key operations run without the CRT
     * parameters.
     */
    private static PrivateKey toKey(KSPkcs1PrivateKey key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(key.modulus, key.privateExponent));
    }

    /**
     * data may be at most the modulus size minus 11 bytes: 245 bytes with a 2048-bit key.
     */
    public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey key, byte[] data) throws KSException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure, including padding and key errors, surfaces as KSException carrying
            // e.toString().
            throw new KSException(e.toString());
        }
    }

    public byte[] RsaesPkcs1V15Decrypt(KSPkcs1PrivateKey key, byte[] data) throws KSException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, toKey(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new KSException(e.toString());
        }
    }

    /**
     * data is the message itself; SHA-256 is applied inside the signature.
     */
    public byte[] RsassaPkcs1V15Sign(KSPkcs1PrivateKey key, byte[] data) throws KSException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(toKey(key));
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new KSException(e.toString());
        }
    }
}
