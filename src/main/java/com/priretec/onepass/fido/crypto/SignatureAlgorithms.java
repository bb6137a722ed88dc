/*
 * Pairs of static sign and verify adapters, each fixing a signing backend and a signature
 * encoding. SignatureVerifier picks a verifier by type code. Raw r||s output is turned back into
 * DER before verification, and the octet-string wrapping added by signEcDigest is removed by
 * verifyEcEncoded.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.common2.CodedException;

import java.security.PrivateKey;
import java.security.PublicKey;

class SignatureAlgorithms {
    static boolean verifyPlain(byte[] data, byte[] signature, PublicKey publicKey) throws CodedException {
        return EcdsaUtils2.verifySignature(data, EcdsaUtils2.rawToDerSignature(signature), publicKey);
    }

    static byte[] signPlain(byte[] data, PrivateKey privateKey) throws CodedException {
        return EcdsaUtils.sign(data, privateKey);
    }

    /**
     * Despite the name this goes to RsaKeyUtils with the signature unchanged; signEc is its
     * signing counterpart.
     */
    static boolean verifyEc(byte[] data, byte[] signature, PublicKey publicKey) throws CodedException {
        return RsaKeyUtils.verifySignature(data, signature, publicKey);
    }

    static byte[] signEcDigest(byte[] data, PrivateKey privateKey) throws CodedException {
        return RsaKeyUtils.wrapOctetString(RsaKeyUtils.signData(data, privateKey));
    }

    /**
     * Unwraps the octet string that signEcDigest adds, then verifies the inner bytes through
     * RsaKeyUtils.
     */
    static boolean verifyEcEncoded(byte[] data, byte[] signature, PublicKey publicKey) throws CodedException {
        return RsaKeyUtils.verifySignature(data, RsaKeyUtils.unwrapOctetString(signature), publicKey);
    }

    static byte[] signEc(byte[] data, PrivateKey privateKey) throws CodedException {
        return RsaKeyUtils.signData(data, privateKey);
    }

    static boolean verifyDirect(byte[] data, byte[] signature, PublicKey publicKey) throws CodedException {
        return EcdsaUtils2.verifySignature(data, signature, publicKey);
    }

    /**
     * Produces the 64-byte r||s form that verifyEcdsaRaw converts back to DER.
     */
    static byte[] signEcdsaRaw(byte[] data, PrivateKey privateKey) throws CodedException {
        return EcdsaUtils.derToRaw(EcdsaUtils.sign(data, privateKey));
    }

    static boolean verifyEcdsaDer(byte[] data, byte[] signature, PublicKey publicKey) throws CodedException {
        return EcdsaUtils.verifySignature(data, signature, publicKey);
    }

    static byte[] signDirect(byte[] data, PrivateKey privateKey) throws CodedException {
        return EcdsaUtils2.sign(data, privateKey);
    }

    static boolean verifyEcdsaRaw(byte[] data, byte[] signature, PublicKey publicKey) throws CodedException {
        return EcdsaUtils.verifySignature(data, EcdsaUtils.rawToDer(signature), publicKey);
    }

    /**
     * Raw-form counterpart for EcdsaUtils2, matched by the rawToDerSignature step in verifyPlain.
     */
    static byte[] signAlternate(byte[] data, PrivateKey privateKey) throws CodedException {
        return EcdsaUtils2.derToRawSignature(EcdsaUtils2.sign(data, privateKey));
    }
}
