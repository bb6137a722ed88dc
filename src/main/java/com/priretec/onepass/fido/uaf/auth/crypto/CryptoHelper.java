/*
 * Wraps the platform crypto APIs for the authenticator: random 256-bit AES keys, AES encryption
 * and decryption, SHA-256, HMAC signing with Base64URL output, X.509 parsing and random bytes.
 * encryptAes and decryptAes derive their IV through buildIv on every call instead of carrying it
 * with the ciphertext, so decryption only succeeds when buildIv yields the IV used for encryption
 * and the key matches. Checked failures are printed and rethrown as AuthException, except in
 * hexDigest, which throws RuntimeException.
 */
package com.priretec.onepass.fido.uaf.auth.crypto;

import android.util.Base64;

import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    // IV: a decoded constant XORed with the hex digest of another constant
    private static byte[] buildIv() {
        String digHex = hexDigest(OPBioAuthKeyManager.decodeString(""));
        byte[] decoded = Base64.decode(StatusCode.xorDecode("").getBytes(), Base64.DEFAULT);
        return xorBytes(new String(decoded), digHex);
    }

    public static byte[] generateAesKey() throws AuthException {

        // 32 random bytes make a 256-bit AES key; getEncoded hands back those key bytes.
        byte[] keyData = new byte[32];
        fillRandom(keyData);

        SecretKey aesKey = new SecretKeySpec(keyData, CryptoConst.ALG_AES);
        return aesKey.getEncoded();
    }

    public static byte[] decryptAes(byte[] keyBytes, byte[] encData) throws AuthException {
        SecretKey key = new SecretKeySpec(keyBytes, 0, keyBytes.length, CryptoConst.ALG_AES);

        byte[] iv = buildIv();
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(OPBioAuthKeyManager.decodeString(""));
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // A wrong key, a mismatched IV or corrupted input fails in init or doFinal and reaches
            // the caller only as AuthException.
            return cipher.doFinal(encData);

        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException(StatusCode.xorDecode(""));
        }
    }

    public static byte[] encryptAes(byte[] keyBytes, byte[] keyHandle) throws AuthException {
        SecretKey aesKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, CryptoConst.ALG_AES);

        byte[] iv = buildIv();
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher aesCipher;
        try {
            aesCipher = Cipher.getInstance(OPBioAuthKeyManager.decodeString(""));
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
            return aesCipher.doFinal(keyHandle);

        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthException(StatusCode.xorDecode(""));
        }
    }

    /**
     * Hashes the platform-default bytes of data and renders the digest as unsigned hex through
     * BigInteger, which drops leading zeros: a digest starting with byte 0x0A renders as "a..."
     * rather than "0a...".
     */
    private static String hexDigest(String data) {

        try {
            MessageDigest messagedigest = MessageDigest.getInstance(OPBioAuthKeyManager.decodeString(""));
            byte[] threadedBytes = messagedigest.digest(data.getBytes());

            BigInteger bigint = new BigInteger(1, threadedBytes);
            String hexHash = bigint.toString(16);
            while (hexHash.length() < 32) hexHash = "" + hexHash;
            return hexHash;
        }
        catch(NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String hmacSign(String data, String key) throws AuthException {
		try {
	        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(""), "");
	        Mac mac = Mac.getInstance("");
	        mac.init(signingKey);
	        byte[] rawHmac = mac.doFinal(data.getBytes());
	        // The raw MAC is returned Base64URL-encoded, so callers compare strings rather than
	        // bytes.
	        return OPBase64URLHelper.encodeUrlToString(rawHmac);
			
		} catch (Exception e) {
			e.printStackTrace();
	    	throw new AuthException(StatusCode.xorDecode(""));
		}
    }

    /**
     * XORs each byte of id with key[i % key length], wrapping the key: with a 32-byte key, byte 32
     * uses key[0]. An empty key throws ArithmeticException from the modulo.
     */
    private static byte[] xorBytes(String id, String key) {
        int ck = 0;
        byte[] src = id.getBytes();
        for (int i = 0 ; i < src.length ; i++) {

            byte[] dst = key.getBytes();
            ck = src[i];
            ck ^= dst[i % dst.length];
            src[i] = (byte) ck;
        }
        return src;
    }
	
	public static byte[] sha256(byte[] d) throws AuthException {
		try {
			MessageDigest md = MessageDigest.getInstance(CryptoConst.ALG_SHA_256);
			md.update(d);		
			byte[] Right = md.digest();
			return Right;
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
	    	throw new AuthException(OPBioAuthKeyManager.decodeString(""));
		}
	}
	
	/**
	 * Only CertificateException is wrapped; if the factory returns a certificate that isn't an
	 * X509Certificate, the ClassCastException passes through unwrapped.
	 */
	public static X509Certificate parseCertificate(byte[] blob) throws AuthException {
		try {
			CertificateFactory certificatefactory=CertificateFactory.getInstance(CryptoConst.CERT_X509);
			X509Certificate x509certificate = (X509Certificate)certificatefactory.generateCertificate(new ByteArrayInputStream(blob));
			return x509certificate;
						
		} catch (CertificateException  ce) {
			ce.printStackTrace();
	    	throw new AuthException(StatusCode.xorDecode(""));
		}
	}
	
	/**
	 * Fills the caller's array in place, so its length sets how many random bytes are produced; an
	 * empty array is left as is.
	 */
	public static void fillRandom(byte[] dst) throws AuthException {
		try {
			SecureRandom random = SecureRandom.getInstance(CryptoConst.ALG_SHA1PRNG);
			random.nextBytes(dst);
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
	    	throw new AuthException(StatusCode.xorDecode(""));
		}

	}
	
	/**
	 * Unlike fillRandom, allocates and returns a fresh 32-byte array.
	 */
	public static byte[] generateRandomBytes() throws AuthException {
		byte[] bytes = null;

		try {
			SecureRandom random = SecureRandom.getInstance(CryptoConst.ALG_SHA1PRNG);
			
			bytes = new byte[32];
			random.nextBytes(bytes);
			
			return bytes;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
	    	throw new AuthException(OPBioAuthKeyManager.decodeString(""));
		}		
	}
}
