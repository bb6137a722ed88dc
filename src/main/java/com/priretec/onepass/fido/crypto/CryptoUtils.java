/*
 * Central dispatch layer for the authenticator's key, signature, certificate and randomness work.
 * Key generation and private-key decoding use one of three helper classes, chosen by the numeric
 * algorithm id; signing and verifying map each id to its own routine in SignatureAlgorithms.
 * Public keys are encoded and decoded per id group and key-type code, and the two methods mirror
 * each other. HMAC, PEM, certificate, digest and random helpers wrap JCA and SpongyCastle calls.
 * Any checked failure is logged and rethrown as CodedException, so callers handle one exception
 * type.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.encoding.Base64Codec;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Utility helpers for cryptographic operations.
 */
public class CryptoUtils {
    /**
     * Shared constant passed wherever these methods need a string: algorithm and provider names,
     * log tags, and the arguments to the message-decoding helpers.
     */
    private final static String EMPTY = "";

    static {
        // Register BouncyCastle provider
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Generates a new asymmetric key pair for the specified algorithm.
     */
    public static KeyPair generateKeyPair(short algId) throws CodedException {
        // Ids come in pairs: 1–2 go to EcdsaUtils, 3–4 to RsaKeyUtils, 5–6 to EcdsaUtils2. The
        // same grouping is used by decodePrivateKey, encodePublicKey and decodePublicKey, so a key
        // made here can be decoded with the same id.
        switch (algId) {
            case 0x0001:
            case 0x0002:
                return EcdsaUtils.generateKeyPair();

            case 0x0003:
            case 0x0004:
                return RsaKeyUtils.generateRsaKeyPair();

            case 0x0005:
            case 0x0006:
                return EcdsaUtils2.generateKeyPair();

            // Ids outside 1–6, including 0, are rejected here rather than returning null.
            default:
                throw new CodedException();
        }
    }

    /**
     * Computes an HMAC using the specified key and payload.
     */
    public static String computeHmac(String data, String secret) throws CodedException {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(AuthenticatorInfo.decodeString(EMPTY)), EMPTY);
            Mac mac = Mac.getInstance(EMPTY);
            mac.init(keySpec);
            return Base64Codec.encode(mac.doFinal(data.getBytes()));
        } catch (Exception ex) {
            OnePassLogger.e(EMPTY, SignResponse.xorDecode(EMPTY), ex.getMessage());
        }
        // Reached only when the try block failed. Every error, from an unknown charset to a bad
        // key, becomes one CodedException after the log call; success returns inside the try.
        throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
    }

    /**
     * Decodes a private key from raw bytes based on the algorithm.
     */
    public static PrivateKey decodePrivateKey(byte[] rawKey, short algId) throws CodedException {
        // Same id grouping as generateKeyPair, so a raw private key round-trips only when both
        // calls get an id from the same pair.
        switch (algId) {
            case 0x0001:
            case 0x0002:
                return EcdsaUtils.decodePrivateKey(rawKey);

            case 0x0003:
            case 0x0004:
                return RsaKeyUtils.decodePrivateKey(rawKey);

            case 0x0005:
            case 0x0006:
                return EcdsaUtils2.decodePrivateKey(rawKey);

            default:
                throw new CodedException(SignResponse.xorDecode(EMPTY));
        }
    }

    /**
     * Encodes a PEM string from a public key.
     */
    public static String encodePublicKeyPem(PublicKey key) throws CodedException {
        // The PEM writer buffers its output, and the text reaches stringWriter only when it is
        // flushed by close() in the finally block. Reading stringWriter before that point could
        // give an incomplete or empty string.
        StringWriter stringWriter = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
        try {
            pemWriter.writeObject(key);
        } catch (IOException ex) {
            OnePassLogger.e(EMPTY, AuthenticatorInfo.decodeString(EMPTY), ex.getMessage());
            throw new CodedException(SignResponse.xorDecode(EMPTY));
        } finally {
            try {
                // A failure on close is only logged, so the method still returns whatever text
                // made it into stringWriter.
                pemWriter.close();
            } catch (IOException ex) {
                OnePassLogger.e(EMPTY, AuthenticatorInfo.decodeString(EMPTY), ex.getMessage());
            }
        }
        return stringWriter.toString();
    }

    /**
     * Encodes a PEM string from an X509 certificate.
     */
    public static String encodeCertificatePem(X509Certificate cert) throws CodedException {
        StringWriter stringWriter = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
        try {
            // Same structure as encodePublicKeyPem. Only a failed write throws; a failed close is
            // logged and the partly flushed text is returned.
            pemWriter.writeObject(cert);
        } catch (IOException ex) {
            OnePassLogger.e(EMPTY, AuthenticatorInfo.decodeString(EMPTY), ex.getMessage());
            throw new CodedException(SignResponse.xorDecode(EMPTY));
        } finally {
            try {
                pemWriter.close();
            } catch (IOException ex) {
                OnePassLogger.e(EMPTY, SignResponse.xorDecode(EMPTY), ex.getMessage());
            }
        }
        return stringWriter.toString();
    }

    /**
     * Parses a DER-encoded X509 certificate.
     */
    public static X509Certificate parseCertificate(byte[] derBytes) throws CodedException {
        try {
            // Only CertificateException is converted to CodedException. A null array, or a
            // certificate type that cannot be cast to X509Certificate, escapes as a runtime
            // exception.
            CertificateFactory certFactory = CertificateFactory.getInstance(EMPTY);
            return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(derBytes));
        } catch (CertificateException ex) {
            OnePassLogger.e(EMPTY, SignResponse.xorDecode(EMPTY), ex.getMessage());
            throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
        }
    }

    /**
     * Fills a buffer with random bytes.
     */
    public static void fillRandomBytes(byte[] buffer) throws CodedException {
        SecureRandom random;
        try {
            // A fresh SecureRandom is looked up on every call. The lookup failing is the only
            // error path.
            random = SecureRandom.getInstance(EMPTY);
        } catch (NoSuchAlgorithmException ex) {
            OnePassLogger.e(EMPTY, AuthenticatorInfo.decodeString(EMPTY), ex.getMessage());
            throw new CodedException(SignResponse.xorDecode(EMPTY));
        }
        // Fills the caller's array in place, overwriting all of it. A zero-length array is
        // accepted and left unchanged.
        random.nextBytes(buffer);
    }

    /**
     * Verifies a signature for the supplied payload.
     */
    public static boolean verifySignature(byte[] data, byte[] signature, PublicKey publicKey, short algId) throws CodedException {
        // Each id from 1 to 6 has its own verifier, unlike key handling, which pairs ids. The id
        // must be the one used in sign(), or the signature format will not match.
        switch (algId) {
            case 0x0006:
                return SignatureAlgorithms.verifyEcdsaDer(data, signature, publicKey);
            case 0x0005:
                return SignatureAlgorithms.verifyEc(data, signature, publicKey);
            case 0x0003:
                return SignatureAlgorithms.verifyEcEncoded(data, signature, publicKey);
            case 0x0001:
                return SignatureAlgorithms.verifyPlain(data, signature, publicKey);
            case 0x0004:
                return SignatureAlgorithms.verifyDirect(data, signature, publicKey);
            case 0x0002:
                return SignatureAlgorithms.verifyEcdsaRaw(data, signature, publicKey);
            default:
                throw new CodedException(SignResponse.xorDecode(EMPTY));
        }
    }

    /**
     * Generates a new 32 byte AES key.
     */
    public static byte[] generateAesKey() throws CodedException {
        // 32 random bytes give a 256-bit AES key. Failure to get randomness propagates as the
        // CodedException from fillRandomBytes.
        byte[] seed = new byte[32];
        fillRandomBytes(seed);
        SecretKeySpec keySpec = new SecretKeySpec(seed, "AES");
        // The spec only wraps the bytes; the returned key material is the random seed itself.
        return keySpec.getEncoded();
    }

    /**
     * Signs the supplied digest with the appropriate algorithm.
     */
    public static byte[] sign(PrivateKey privateKey, byte[] digest, short algId) throws CodedException {
        // Dispatch order and targets here differ from verifySignature; each id selects its own
        // signer. The digest is passed as is, so any hashing the id needs must be done by the
        // caller or by the chosen routine.
        switch (algId) {
            case 0x0006:
                return SignatureAlgorithms.signEcdsaRaw(digest, privateKey);
            case 0x0005:
                return SignatureAlgorithms.signPlain(digest, privateKey);
            case 0x0003:
                return SignatureAlgorithms.signEc(digest, privateKey);
            case 0x0001:
                return SignatureAlgorithms.signEcDigest(digest, privateKey);
            case 0x0004:
                return SignatureAlgorithms.signAlternate(digest, privateKey);
            case 0x0002:
                return SignatureAlgorithms.signDirect(digest, privateKey);
            default:
                throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
        }
    }

    /**
     * Encodes a public key in the format expected by FIDO.
     */
    public static byte[] encodePublicKey(PublicKey publicKey, short keyType, short algId) throws CodedException {
        // Within each id group the key-type code chooses the output form. One code runs the
        // group's helper on the encoded key, the other returns getEncoded() unchanged. A code from
        // the wrong group throws; for example, algId 0x0003 with keyType 0x0100 throws because the
        // RSA branch accepts only 0x0102 and 0x0103.
        switch (algId) {
            case 0x0002:
            case 0x0001:
                if (keyType == 0x0100) {
                    return EcdsaUtils.extractPublicKeyBits(publicKey.getEncoded());
                } else if (keyType == 0x0101) {
                    return publicKey.getEncoded();
                } else {
                    throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
                }

            case 0x0003:
            case 0x0004:
                // RSA keys use their own key-type pair, 0x0102 for the helper-converted form and
                // 0x0103 for the unchanged encoding.
                if (keyType == 0x0102) {
                    return RsaKeyUtils.convertDerSignatureToRaw(publicKey.getEncoded());
                } else if (keyType == 0x0103) {
                    return publicKey.getEncoded();
                } else {
                    throw new CodedException(SignResponse.xorDecode(EMPTY));
                }

            // Ids 5 and 6 reuse the EC key-type codes 0x0100 and 0x0101 but go through EcdsaUtils2
            // instead of EcdsaUtils.
            case 0x0006:
            case 0x0005:
                if (keyType == 0x0100) {
                    return EcdsaUtils2.extractPublicKeyBytes(publicKey.getEncoded());
                } else if (keyType == 0x0101) {
                    return publicKey.getEncoded();
                } else {
                    throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
                }

            default:
                throw new CodedException(SignResponse.xorDecode(EMPTY));
        }
    }

    /**
     * Decodes a public key from the supplied bytes according to the requested format.
     */
    public static PublicKey decodePublicKey(byte[] keyBytes, short keyType, short algId) throws CodedException {
        // Mirrors encodePublicKey. For each group, the first key-type code passes the bytes
        // straight to the helper's decoder. The second runs them through the same transform
        // encodePublicKey applies for the first code, then decodes, so either stored form decodes
        // to the same key.
        switch (algId) {
            case 0x0002:
            case 0x0001:
                if (keyType == 0x0100) {
                    return EcdsaUtils.decodePublicKey(keyBytes);
                } else if (keyType == 0x0101) {
                    // Bytes from getEncoded() (keyType 0x0101) are first reduced with
                    // extractPublicKeyBits, giving the form that keyType 0x0100 would have
                    // produced.
                    return EcdsaUtils.decodePublicKey(EcdsaUtils.extractPublicKeyBits(keyBytes));
                } else {
                    throw new CodedException(SignResponse.xorDecode(EMPTY));
                }

            case 0x0003:
            case 0x0004:
                if (keyType == 0x0102) {
                    return RsaKeyUtils.decodePublicKey(keyBytes);
                } else if (keyType == 0x0103) {
                    // The same pattern for RSA: the 0x0103 form is converted into the 0x0102 form
                    // before RsaKeyUtils decodes it.
                    return RsaKeyUtils.decodePublicKey(RsaKeyUtils.convertDerSignatureToRaw(keyBytes));
                } else {
                    throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
                }

            case 0x0005:
            case 0x0006:
                if (keyType == 0x0100) {
                    return EcdsaUtils2.decodePublicKey(keyBytes);
                } else if (keyType == 0x0101) {
                    return EcdsaUtils2.decodePublicKey(EcdsaUtils2.extractPublicKeyBytes(keyBytes));
                } else {
                    throw new CodedException(SignResponse.xorDecode(EMPTY));
                }

            default:
                throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
        }
    }

    /**
     * Decrypts the provided ciphertext using the wrap key.
     */
    public static byte[] decrypt(byte[] ciphertext, byte[] wrapKey) throws CodedException {
        try {
            // The helper takes the wrap key first and the data second, the reverse of this
            // method's parameters; keep the order when editing.
            return OPCryptoHelper.decryptWithWrapkey(wrapKey, ciphertext);
        } catch (Exception ex) {
            OnePassLogger.e(EMPTY, SignResponse.xorDecode(EMPTY), ex.getMessage());
            throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
        }
    }

    /**
     * Hashes the data using SHA-256.
     */
    public static byte[] hashSha256(byte[] data) throws CodedException {
        try {
            // Any exception from the helper, checked or runtime, is logged with toString() so the
            // exception class appears, and is then rethrown as CodedException.
            return OPCryptoHelper.hashWithSHA256(data);
        } catch (Exception ex) {
            OnePassLogger.e(EMPTY, SignResponse.xorDecode(EMPTY), ex.toString());
            throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
        }
    }

    /**
     * Encrypts the provided data with the wrap key.
     */
    public static byte[] encrypt(byte[] plaintext, byte[] wrapKey) throws CodedException {
        try {
            // Argument order is swapped as in decrypt, and output from this method is meant to be
            // reversed by decrypt with the same wrap key.
            return OPCryptoHelper.encryptWithWrapkey(wrapKey, plaintext);
        } catch (Exception ex) {
            OnePassLogger.e(EMPTY, AuthenticatorInfo.decodeString(EMPTY), ex.getMessage());
            throw new CodedException(SignResponse.xorDecode(EMPTY));
        }
    }

    /**
     * Computes a digest of the first three fields; the fourth is not used.
     */
    public static byte[] computeDigest(byte[] first, byte[] second, byte[] third, byte[] fourth) throws CodedException {
        try {
            MessageDigest digest = MessageDigest.getInstance(EMPTY);
            // The three arrays are joined in order, first then second then third, and hashed in
            // one update. Swapping any two inputs gives a different digest.
            digest.update(ByteArrays.concat(new byte[][]{first, second, third}));
            return digest.digest();
        } catch (NoSuchAlgorithmException ex) {
            OnePassLogger.e(EMPTY, AuthenticatorInfo.decodeString(EMPTY), ex.getMessage());
            throw new CodedException(SignResponse.xorDecode(EMPTY));
        }
    }

    /**
     * Generates 32 random bytes.
     */
    public static byte[] generateRandomBytes() throws CodedException {
        try {
            // Same as fillRandomBytes but allocates its own 32-byte array. Each call does a new
            // SecureRandom lookup, which can fail independently.
            SecureRandom random = SecureRandom.getInstance(EMPTY);
            byte[] result = new byte[32];
            random.nextBytes(result);
            return result;
        } catch (NoSuchAlgorithmException ex) {
            OnePassLogger.e(EMPTY, SignResponse.xorDecode(EMPTY), ex.getMessage());
            throw new CodedException(AuthenticatorInfo.decodeString(EMPTY));
        }
    }
}
