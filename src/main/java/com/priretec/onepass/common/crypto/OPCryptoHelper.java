/*
 * Static entry points for RSA encryption and decryption, symmetric encryption and decryption with
 * an AES key built from a caller-supplied wrap key, hashing and PBKDF2 key derivation. The
 * wrap-key methods build a SecretKeySpec from the whole wrap key and get their IV from deriveIv,
 * which chains digestHex, Base64 decoding and xorBytes. Hashing and PBKDF2 go through getHelper.
 * On its first call, getHelper picks one of two helpers: a class loaded by reflection when
 * OPCryptoManager reports CMVP enabled, or a plain OPCryptoHelper whose own sha256 and pbkdf2
 * overrides then run. Failures inside the try blocks are logged and rethrown as OPException,
 * mostly with a numeric code for each operation.
 */
package com.priretec.onepass.common.crypto;

import android.util.Base64;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.crypto.ks.KSException;
import com.priretec.onepass.common.crypto.ks.KSPkcs5;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OPCryptoHelper extends OPCryptoHelperImpl {

    /**
     * Log tag passed to every OnePassLogger call in this class.
     */
    private static final String defaultTag = "";

    /**
     * Helper chosen on the first getHelper call and reused afterwards; it stays null until then.
     */
    private static OPCryptoHelperImpl helper;
    /**
     * Chooses the helper only while the cache is empty, so calling OPCryptoManager.enableCMVP
     * after the first hash or PBKDF2 call no longer changes which implementation runs.
     */
    private static OPCryptoHelperImpl getHelper() throws OPException {
        if (helper == null) {
            try {
                if (OPCryptoManager.isEnableCMVP()) {
                    String helperName = OPUIDesign.xorDecode("");
                    // The loaded class needs a public no-argument constructor and must extend
                    // OPCryptoHelperImpl; otherwise the lookup, construction or cast throws, and
                    // the catch below turns that into OPException 206058.
                    Class<?> helperClass = Class.forName(helperName);
                    Constructor<?> constructor = helperClass.getConstructor();
                    helper = (OPCryptoHelperImpl) constructor.newInstance();
                } else {
                    helper = new OPCryptoHelper();
                }
            } catch (Exception e) {
                throw new OPException(206058, e.toString());
            }
        }
        return helper;
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders the digest as
     * lowercase hex.
     */
    private static String digestHex(final String s) {
        try {
            final MessageDigest md = MessageDigest.getInstance(CertInfo.decodeString(""));
            md.update(s.getBytes());
            final byte[] mdbytes = md.digest();

            // Signum 1 makes the digest read as a positive number, so a first byte of 0x80 or more
            // gives no minus sign; leading zero bytes still vanish from the hex text.
            final BigInteger bigInt = new BigInteger(1,mdbytes);
            String hashtext = bigInt.toString(16);

            while(hashtext.length() < 32) {
                hashtext = "" + hashtext;
            }

            return hashtext;

        } catch (final NoSuchAlgorithmException e) {
            // A missing algorithm escapes as an unchecked exception, not as OPException.
            throw new RuntimeException(e);
        }
    }
    /**
     * Takes no input, so both wrap-key methods get their IV the same way and no IV travels with
     * the ciphertext; the result has as many bytes as the decoded string.
     */
    private static byte[] deriveIv() {
        final String data = digestHex(CertInfo.decodeString(""));

        //decode
        byte[] decoded = Base64.decode(OPUIDesign.xorDecode("").getBytes(), Base64.DEFAULT);
        String transformed = new String(decoded);

        //xor
        return xorBytes(transformed,data);
    }

    /**
     * XORs each byte of val with the key bytes repeated cyclically, e.g. a 5-byte val and a 3-byte
     * key use key indexes 0,1,2,0,1; an empty key makes the modulo throw ArithmeticException.
     */
    private static byte[] xorBytes(final String val, final String key) {
        final byte[] valBytes = val.getBytes();
        final byte[] keyBytes = key.getBytes();

        for (int i = 0; i < valBytes.length; i++) {
            valBytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return valBytes;
    }
    /**
     * Any provider failure, such as a wrong key or bad padding, is logged and rethrown as
     * OPException 206074 carrying the cause's message.
     */
    public static byte[] decryptWithRSAKey(byte[] data, Key prvKey) throws OPException {
        OnePassLogger.d(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString(""));

        try {
            // RSA 복호화
            Cipher cipher = Cipher.getInstance(OPUIDesign.xorDecode(""));
            cipher.init(Cipher.DECRYPT_MODE, prvKey);

            return cipher.doFinal(data);

        } catch (Exception e) {
            OnePassLogger.e(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode("") + e);
            OnePassLogger.d(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));

            throw new OPException(206074, e.getMessage());
        }
    }

    public static byte[] decryptWithWrapkey(byte[] data, byte[] wrapKey) throws OPException {
        // A null key is rejected before any cipher work; an empty array instead makes
        // SecretKeySpec throw IllegalArgumentException, which escapes unwrapped because it happens
        // outside the try.
        if(wrapKey == null) {
            OnePassLogger.e(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));
            throw new OPException(CertInfo.decodeString(""));
        }
        // KEK를 가지고 SecretKey 생성
        SecretKeySpec skey = new SecretKeySpec(wrapKey, 0, wrapKey.length, OPCryptoConst.ALG_AES);

        // Initialize Vector
        byte[] ivBytes = deriveIv();
        IvParameterSpec aesIV = new IvParameterSpec(ivBytes);

        try {
            Cipher cipher = Cipher.getInstance(OPUIDesign.xorDecode(""));
            cipher.init(Cipher.DECRYPT_MODE, skey, aesIV);

            OnePassLogger.d(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));

            return cipher.doFinal(data);

        } catch (Exception e) {
            OnePassLogger.e(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode("") + e);

            throw new OPException(206093, e.getMessage());
        }
    }

    public static byte[] encryptWithRSAKey(byte[] data, Key pubKey) throws OPException {
        OnePassLogger.d(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));

        try {
            byte[] encRandomKey = null;
            // Null or empty input is not encrypted: a warning is logged and null is returned, so
            // callers must handle a null result.
            if (data != null && data.length > 0) {
                // RSA 암호화
                Cipher rsaCipher = Cipher.getInstance(CertInfo.decodeString(""));
                rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
                encRandomKey = rsaCipher.doFinal(data);
            } else {
                OnePassLogger.w(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));

                OnePassLogger.d(defaultTag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));
                return encRandomKey;
            }

            return encRandomKey;

        } catch (Exception e) {
            OnePassLogger.e(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString("") + e);
            OnePassLogger.d(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString(""));

            throw new OPException(206075, e.getMessage());
        }
    }
    public static byte[] encryptWithWrapkey(byte[] data, byte[] wrapKey) throws OPException {
        // Same null check, key construction and derived IV as decryptWithWrapkey; cipher failures
        // become OPException 206094.
        if(wrapKey == null) {
            OnePassLogger.e(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString(""));
            throw new OPException(OPUIDesign.xorDecode(""));
        }
        // KEK를 가지고 SecretKey 생성
        SecretKeySpec skey = new SecretKeySpec(wrapKey, 0, wrapKey.length, OPCryptoConst.ALG_AES);

        // Initialize Vector
        byte[] ivBytes = deriveIv();
        IvParameterSpec aesIV = new IvParameterSpec(ivBytes);

        try {
            Cipher cipher = Cipher.getInstance(CertInfo.decodeString(""));
            cipher.init(Cipher.ENCRYPT_MODE, skey, aesIV);

            OnePassLogger.d(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString(""));
            return cipher.doFinal(data);

        } catch (Exception e) {
            OnePassLogger.e(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString("") + e);

            throw new OPException(206094, e.getMessage());
        }
    }

    public static byte[] hashWithSHA256(byte[] source) throws OPException {
        // Dispatches through getHelper, so with CMVP enabled the sha256 of the reflectively loaded
        // class answers instead of the override below.
        return getHelper().sha256(source);
    }

    public static byte[] pbkdf2(byte[] password, byte[] salt) throws  OPException{

        // Fixes the cost at 1024 iterations and a 32-byte derived key.
        return getHelper().pbkdf2(password, salt, 1024, 32);
    }

    @Override
    public byte[] pbkdf2(byte[] password, byte[] salt, int iteration, int length) throws  OPException{

        KSPkcs5 pkcs5 = null;
        byte[] derivedKey = null;
        // KSPkcs5 errors are logged and rethrown as OPException 206200.
        try {
            pkcs5 = new KSPkcs5();
            derivedKey = pkcs5.PBKDF2(password, salt, 1024, 32);
        } catch (KSException e) {
            OnePassLogger.e(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString("") + e);

            throw new OPException(206200, e.toString());
        }

        return derivedKey;
    }

    @Override
    public byte[] sha256(byte[] source) throws OPException {

        // A missing digest algorithm is rethrown as OPException without a numeric code, unlike the
        // other failures in this class.
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(source);
            return md.digest();

        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(defaultTag, OPUIDesign.xorDecode(""), CertInfo.decodeString("") + e.toString());
            throw new OPException(e.getMessage());
        }
    }
}
