/*
 * Static helpers for the bio-server exchange: random byte generation, RSA encryption and
 * decryption with a key pair embedded as Base64URL text, and encryption and decryption under a
 * caller-supplied wrap key. Every public method catches any exception, logs it, and returns null
 * instead of throwing, so callers must treat null as failure. The RSA keys are decoded and rebuilt
 * through KeyFactory on every call rather than cached, so nothing is shared between calls but the
 * two constant key texts.
 */
package com.priretec.onepass.oms.bioserver;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class BioServerCrypto {

	private final static String logTag = "BioServerCrypto";

	/**
	 * Base64URL text of the RSA public key, decoded by getPublicKeyBytes and parsed as an X.509
	 * encoded key.
	 */
	private final static String publicKeyText = "";

	/**
	 * Base64URL text of the RSA private key, decoded by getPrivateKeyBytes and parsed as a PKCS#8
	 * encoded key.
	 */
	private final static String privateKeyText = "";

	/**
	 * Returns length bytes from SecureRandom, or null if anything fails; a length of 0 gives an
	 * empty array.
	 */
	public static byte[] generateRandomBytes(int length) {
		OnePassLogger.i(logTag, AuthenticateOut.xorTransform(""),
				OPBase64URLHelper.decodeString("") + length);

		try {
			// A negative length makes this allocation throw, which the catch below turns into a
			// null result.
			byte[] randomByte = new byte[length];
			// The SecureRandom instance is looked up by algorithm name on each call; a lookup
			// failure is caught and yields null.
			SecureRandom secureRandom = SecureRandom.getInstance("");
			secureRandom.nextBytes(randomByte);

			OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString(""));

			return randomByte;
		} catch (Exception e) {
			OnePassLogger.e(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString("") + e.getMessage());
			OnePassLogger.e(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString("") + e.getCause());
			OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString(""));

			return null;
		}
	}

	/**
	 * Decrypts requestKeyBytes with the embedded RSA private key via OPCryptoHelper, returning
	 * null for null or empty input or for any failure.
	 */
	public static byte[] decryptWithRsa(byte[] requestKeyBytes) {
		OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
				OPBase64URLHelper.decodeString(""));

		try {
			// Unlike encryptWithRsa, an empty array is rejected here as well as null.
			if (requestKeyBytes == null || requestKeyBytes.length <= 0) {
				OnePassLogger.w(logTag, AuthenticateOut.xorTransform(""),
						OPBase64URLHelper.decodeString(""));
				OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
						OPBase64URLHelper.decodeString(""));
				return null;
			}

			// The private key is rebuilt from its text on every call, so a malformed key text
			// fails here and ends in the catch with a null result.
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(getPrivateKeyBytes()));
			byte[] decryptedKey = OPCryptoHelper.decryptWithRSAKey(requestKeyBytes, privateKey);

			return decryptedKey;
		} catch (Exception e) {
			OnePassLogger.e(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString("") + e.getMessage());
			OnePassLogger.e(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString("") + e.getCause());
			OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString(""));

			return null;
		}
	}

	private static byte[] getPrivateKeyBytes() {
		return OPBase64URLHelper.decode(privateKeyText);
	}

	/**
	 * Encrypts requestKeyBytes with the embedded RSA public key via OPCryptoHelper, returning null
	 * on null input or any failure.
	 */
	public static byte[] encryptWithRsa(byte[] requestKeyBytes) {
		OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
				OPBase64URLHelper.decodeString(""));

		try {
			// Only null is rejected; an empty array goes on to the RSA call.
			if (requestKeyBytes == null) {
				OnePassLogger.w(logTag, AuthenticateOut.xorTransform(""),
						OPBase64URLHelper.decodeString(""));
				OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
						OPBase64URLHelper.decodeString(""));

				return null;
			}

			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(getPublicKeyBytes()));
			byte[] encryptedKey = OPCryptoHelper.encryptWithRSAKey(requestKeyBytes, publicKey);

			return encryptedKey;
		} catch (Exception e) {
			OnePassLogger.e(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString("") + e);
			OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString(""));

			return null;
		}
	}

	private static byte[] getPublicKeyBytes() {
		return OPBase64URLHelper.decode(publicKeyText);
	}

	/**
	 * Note the argument order: this method takes the wrap key first, but passes the data first to
	 * OPCryptoHelper; any exception yields null.
	 */
	public static byte[] decryptWithWrapKey(byte[] wrapKey, byte[] requestKeyBytes) {
		OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
				OPBase64URLHelper.decodeString(""));

		try {
			byte[] decryptedKey = OPCryptoHelper.decryptWithWrapkey(requestKeyBytes, wrapKey);
			return decryptedKey;
		} catch (Exception e) {
			OnePassLogger.e(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString("") + e.getMessage());
			OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString(""));

			return null;
		}

	}

	/**
	 * Mirrors decryptWithWrapKey with the same swapped argument order and the same null-on-failure
	 * rule, with no checks on either input.
	 */
	public static byte[] encryptWithWrapKey(byte[] wrapKey, byte[] requestKeyBytes) {
		OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
				OPBase64URLHelper.decodeString(""));

		try {
			byte[] encryptedKey = OPCryptoHelper.encryptWithWrapkey(requestKeyBytes, wrapKey);
			return encryptedKey;
		} catch (Exception e) {
			OnePassLogger.e(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString("") + e.getMessage());
			OnePassLogger.d(logTag, AuthenticateOut.xorTransform(""),
					OPBase64URLHelper.decodeString(""));

			return null;
		}
	}

}
