package com.priretec.onepass.common.crypto.ks;

import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;

import java.math.BigInteger;

/**
 * RSA private key read from DER: a PKCS#8 PrivateKeyInfo or a PKCS#1 RSAPrivateKey.
 */
public class KSPkcs1PrivateKey {

    public BigInteger modulus;
    public BigInteger privateExponent;

    public KSPkcs1PrivateKey(byte[] der) throws KSException {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(der));
            RSAPrivateKey key;
            // A PrivateKeyInfo has an AlgorithmIdentifier SEQUENCE as its second element, while an
            // RSAPrivateKey holds only INTEGERs; this tells the two apart.
            if (seq.size() >= 3 && seq.getObjectAt(1) instanceof ASN1Sequence) {
                // A PKCS#8 key that is not RSA fails here and becomes KSException.
                key = RSAPrivateKey.getInstance(PrivateKeyInfo.getInstance(seq).parsePrivateKey());
            } else {
                key = RSAPrivateKey.getInstance(seq);
            }
            // Only modulus and private exponent are kept.
            modulus = key.getModulus();
            privateExponent = key.getPrivateExponent();
        } catch (Exception e) {
            throw new KSException(e.toString());
        }
    }
}
