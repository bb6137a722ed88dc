// Stand-in for the native KS crypto library (libks, JNI, not available) behind KSNative:
// KSNative's native methods call these, done in Java by spongycastle.
// - DH: the 1024-bit MODP group of RFC 2409 (the library's own group is inside the native code).
// - EME encryption: RSAES-PKCS1-v1_5 with the given public key (PKCS#1 or SubjectPublicKeyInfo DER).
// - PKCS#1 signatures: RSASSA-PKCS1-v1_5; a given hash picks its DigestInfo by length, "WithHash"
//   hashes with SHA-256 first; verification reads the digest algorithm from the signature.
package com.priretec.onepass.common.crypto.ks;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.RSAPublicKey;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.DigestInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SHA384Digest;
import org.spongycastle.crypto.digests.SHA512Digest;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.crypto.util.PublicKeyFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

final class KSNativeEngine {
    private KSNativeEngine() {
    }

    private static final BigInteger DH_P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
            + "29024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
            + "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381"
            + "FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger DH_G = BigInteger.valueOf(2);
    private static BigInteger dhPrivate;

    private static void putFixed(BigInteger value, byte[] out) {
        byte[] raw = value.toByteArray();
        int start = raw.length > out.length ? raw.length - out.length : 0;
        int len = raw.length - start;
        Arrays.fill(out, (byte) 0);
        System.arraycopy(raw, start, out, out.length - len, len);
    }

    static int nativeGetDHPubKey(byte[] g_y) {
        dhPrivate = new BigInteger(256, new SecureRandom());
        putFixed(DH_G.modPow(dhPrivate, DH_P), g_y);
        return 0;
    }

    static int nativeGetDHK(byte[] pubKey, byte[] dhk) {
        if (dhPrivate == null) {
            return -1;
        }
        putFixed(new BigInteger(1, dhk).modPow(dhPrivate, DH_P), pubKey);
        return 0;
    }

    private static CipherParameters publicKey(byte[] der) throws Exception {
        ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(der));
        if (seq.size() == 2 && seq.getObjectAt(0) instanceof ASN1Sequence) {
            return PublicKeyFactory.createKey(SubjectPublicKeyInfo.getInstance(seq));
        }
        RSAPublicKey key = RSAPublicKey.getInstance(seq);
        return new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent());
    }

    private static byte[] rsa(boolean encrypt, CipherParameters key, byte[] in) throws Exception {
        AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
        cipher.init(encrypt, key);
        return cipher.processBlock(in, 0, in.length);
    }

    private static int copyOut(byte[] value, byte[] out) {
        if (value.length > out.length) {
            return -2;
        }
        System.arraycopy(value, 0, out, 0, value.length);
        return value.length;
    }

    // arguments as called: (out, public key DER, its length, data, data length)
    static int nativeEmeEncrypt(byte[] plainText, byte[] cipherText, int dataLen, byte[] encKey, int keyLen) {
        try {
            byte[] key = Arrays.copyOf(cipherText, dataLen);
            byte[] data = Arrays.copyOf(encKey, keyLen);
            return copyOut(rsa(true, publicKey(key), data), plainText) < 0 ? -2 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static ASN1ObjectIdentifier digestOid(int length) {
        switch (length) {
            case 20: return OIWObjectIdentifiers.idSHA1;
            case 48: return NISTObjectIdentifiers.id_sha384;
            case 64: return NISTObjectIdentifiers.id_sha512;
            default: return NISTObjectIdentifiers.id_sha256;
        }
    }

    private static Digest digest(ASN1ObjectIdentifier oid) {
        if (OIWObjectIdentifiers.idSHA1.equals(oid)) return new SHA1Digest();
        if (NISTObjectIdentifiers.id_sha384.equals(oid)) return new SHA384Digest();
        if (NISTObjectIdentifiers.id_sha512.equals(oid)) return new SHA512Digest();
        if (NISTObjectIdentifiers.id_sha256.equals(oid)) return new SHA256Digest();
        return null;
    }

    private static byte[] hash(Digest digest, byte[] data, int len) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, len);
        digest.doFinal(out, 0);
        return out;
    }

    // arguments as called: (out signature, hash, hash length, private key DER, its length, signature length)
    private static int sign(byte[] out, byte[] hash, byte[] key, int keyLen) {
        try {
            DigestInfo info = new DigestInfo(new AlgorithmIdentifier(digestOid(hash.length), DERNull.INSTANCE), hash);
            byte[] signature = rsa(true, PrivateKeyFactory.createKey(Arrays.copyOf(key, keyLen)), info.getEncoded("DER"));
            return copyOut(signature, out);
        } catch (Exception e) {
            return -1;
        }
    }

    static int nativePkcs1Sign(byte[] hashData, byte[] signature, int keySize, byte[] pubKey, int keyLen, int type) {
        return sign(hashData, Arrays.copyOf(signature, keySize), pubKey, keyLen);
    }

    static int nativePkcs1SignWithHash(byte[] plainData, byte[] signature, int keySize, byte[] pubKey, int keyLen, int type) {
        return sign(plainData, hash(new SHA256Digest(), signature, keySize), pubKey, keyLen);
    }

    static int nativePkcs1SignOther(byte[] hashData, byte[] signature, int keySize, byte[] priKey, int keyLen, int type) {
        return sign(hashData, Arrays.copyOf(signature, keySize), priKey, keyLen);
    }

    static int nativePkcs1SignOtherWithHash(byte[] plainData, byte[] signature, int keySize, byte[] priKey, int keyLen, int type) {
        return sign(plainData, hash(new SHA256Digest(), signature, keySize), priKey, keyLen);
    }

    static int nativePkcs1Verify(byte[] plainData, int dataLen, byte[] cert, int certLen, byte[] sign, int signLen, int algo) {
        try {
            Certificate certificate = Certificate.getInstance(ASN1Primitive.fromByteArray(Arrays.copyOf(cert, certLen)));
            CipherParameters key = PublicKeyFactory.createKey(certificate.getSubjectPublicKeyInfo());
            DigestInfo info = DigestInfo.getInstance(rsa(false, key, Arrays.copyOf(sign, signLen)));
            Digest digest = digest(info.getAlgorithmId().getAlgorithm());
            if (digest == null) {
                return -3;
            }
            return Arrays.equals(hash(digest, plainData, dataLen), info.getDigest()) ? 0 : -1;
        } catch (Exception e) {
            return -2;
        }
    }
}
