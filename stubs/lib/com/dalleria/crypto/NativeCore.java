// Stand-in for the native libraries behind com.dalleria.crypto.KSNative (KeySharpCryptoV1_4 and
// RSKSW_Android_Core, JNI code that can't be had): the same operations in Java over the JDK and
// spongycastle/bcpkix. Arguments follow the order KSNative's callers use. The relay's own key
// derivation (icrpcore) is not in the code and answers ERROR, as does the bio-key extraction.
package com.dalleria.crypto;

import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class NativeCore {
    /** General failure (no such function in this build). */
    static final int ERROR = -8000;
    static final int BUFFER_OVERFLOW = -8008;
    static final int UNSUPPORTED_ALGORITHM = -8141;
    static final int UNKNOWN_MAC = -2511;
    static final int UNKNOWN_HASH = -6069;
    static final int UNKNOWN_SYMMETRIC = -6114;

    private static final SecureRandom RANDOM = new SecureRandom();

    private NativeCore() {
    }

    static int getRandom(byte[] out, int length) {
        byte[] random = new byte[length];
        RANDOM.nextBytes(random);
        System.arraycopy(random, 0, out, 0, length);
        return length;
    }

    /** mode 2 = SHA-1, 3 = SHA-256; returns the digest length. */
    static int hash(byte[] out, byte[] in, int length, int mode) {
        String name = digestName(mode);
        if (name == null) return UNKNOWN_HASH;
        try {
            MessageDigest md = MessageDigest.getInstance(name);
            md.update(in, 0, length);
            return copy(md.digest(), out);
        } catch (Exception e) {
            return ERROR;
        }
    }

    /** HMAC over msg with key; the low byte of mode names the hash as in hash(). */
    static int hmac(byte[] out, byte[] msg, int msgLength, byte[] key, int keyLength, int mode) {
        String name = digestName(mode & 0xFF);
        if ((mode & 0x100) == 0 || name == null) return UNKNOWN_MAC;
        try {
            Mac mac = Mac.getInstance("Hmac" + name.replace("-", ""));
            mac.init(new SecretKeySpec(key, 0, keyLength, "RAW"));
            mac.update(msg, 0, msgLength);
            return copy(mac.doFinal(), out);
        } catch (Exception e) {
            return ERROR;
        }
    }

    /**
     * CBC decryption (mode 2) of whole blocks, padding left in place; symId 1 = SEED. Returns the
     * plaintext length.
     */
    static int symDecrypt(byte[] out, byte[] in, int inLength, byte[] key, int keyLength, byte[] iv,
                          int ivLength, int mode, int padding, int symId) {
        if (symId != 1 || mode != 2) return UNKNOWN_SYMMETRIC;
        try {
            BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
            cipher.init(false, new ParametersWithIV(new KeyParameter(key, 0, keyLength), iv, 0, ivLength));
            byte[] plain = new byte[cipher.getOutputSize(inLength)];
            int length = cipher.processBytes(in, 0, inLength, plain, 0);
            length += cipher.doFinal(plain, length);
            if (length > out.length) return BUFFER_OVERFLOW;
            System.arraycopy(plain, 0, out, 0, length);
            return length;
        } catch (Exception e) {
            return ERROR;
        }
    }

    /** DESede/CBC without padding removal; returns the plaintext length. */
    static int tdesCbcDecrypt(byte[] out, byte[] in, int inLength, byte[] key, int keyLength, byte[] iv, int ivLength) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, keyLength, "DESede"), new IvParameterSpec(iv, 0, ivLength));
            return copy(cipher.doFinal(in, 0, inLength), out);
        } catch (Exception e) {
            return ERROR;
        }
    }

    /**
     * PKCS#7 SignedData over msg, content attached and the signer's certificate included, signed
     * with the PKCS#1 RSA key: digest 2 = SHA1withRSA, 20 = SHA256withRSA (KCDSA is not
     * supported). Returns the DER length.
     */
    static int CmsSignAll(byte[] out, byte[] msg, int msgLength, byte[] cert, int certLength,
                          byte[] rsaKey, int rsaKeyLength, int digest) {
        String algorithm = digest == 2 ? "SHA1withRSA" : digest == 20 ? "SHA256withRSA" : null;
        if (algorithm == null) return UNSUPPORTED_ALGORITHM;
        try {
            byte[] keyDer = new byte[rsaKeyLength];
            System.arraycopy(rsaKey, 0, keyDer, 0, rsaKeyLength);
            PrivateKeyInfo keyInfo = new PrivateKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    RSAPrivateKey.getInstance(keyDer));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyInfo.getEncoded()));

            byte[] certDer = new byte[certLength];
            System.arraycopy(cert, 0, certDer, 0, certLength);
            X509CertificateHolder signer = new X509CertificateHolder(certDer);

            ContentSigner contentSigner = new JcaContentSignerBuilder(algorithm).build(key);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build()).build(contentSigner, signer));
            generator.addCertificate(signer);

            byte[] content = new byte[msgLength];
            System.arraycopy(msg, 0, content, 0, msgLength);
            byte[] signed = generator.generate(new CMSProcessableByteArray(content), true).getEncoded();
            if (signed.length > out.length) return BUFFER_OVERFLOW;
            return copy(signed, out);
        } catch (Exception e) {
            return ERROR;
        }
    }

    static int icrpcore(byte[] index, byte[] secretKey, byte[] iv, byte[] digits, int length) {
        return ERROR;
    }

    private static String digestName(int mode) {
        return mode == 2 ? "SHA-1" : mode == 3 ? "SHA-256" : null;
    }

    private static int copy(byte[] value, byte[] out) {
        System.arraycopy(value, 0, out, 0, value.length);
        return value.length;
    }
}
