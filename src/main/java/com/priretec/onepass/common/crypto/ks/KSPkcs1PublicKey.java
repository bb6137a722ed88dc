package com.priretec.onepass.common.crypto.ks;

import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.pkcs.RSAPublicKey;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;

/**
 * RSA public key read from DER: a PKCS#1 RSAPublicKey or a SubjectPublicKeyInfo.
 */
public class KSPkcs1PublicKey {

    public BigInteger modulus;
    public BigInteger publicExponent;
    /** Size of the modulus in 32-bit words. */
    public int nWordSize;

    public KSPkcs1PublicKey(byte[] der) throws KSException {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(der));
            RSAPublicKey key;
            // A SubjectPublicKeyInfo is an AlgorithmIdentifier SEQUENCE followed by a BIT STRING,
            // while an RSAPublicKey is two INTEGERs, so the first element tells them apart.
            if (seq.size() == 2 && seq.getObjectAt(0) instanceof ASN1Sequence) {
                key = RSAPublicKey.getInstance(SubjectPublicKeyInfo.getInstance(seq).parsePublicKey());
            } else {
                key = RSAPublicKey.getInstance(seq);
            }
            modulus = key.getModulus();
            publicExponent = key.getPublicExponent();
            // Rounded up: a 2048-bit modulus gives 64 words, a 2049-bit one 65.
            nWordSize = (modulus.bitLength() + 31) / 32;
        } catch (Exception e) {
            throw new KSException(e.toString());
        }
    }
}
