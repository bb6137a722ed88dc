/*
 * Encrypts typed characters one per 16-byte block: each block holds a keypad type code, the
 * character's index in that keypad table and 14 random bytes, and TransKeyCipher encrypts it with
 * the caller's key. encrypt joins the blocks and builds three outputs: the hex ciphertext, the
 * same text with its HMAC in front, and a form padded with random-only blocks up to 32 before its
 * own HMAC. The mode argument picks which one is returned. Failures return null and set the code
 * read by getLastError. The static methods only pass the session key on to encryptor helpers.
 */
package com.quarira.transkey.encrypt;

import com.quarira.transkey.AlgorithmStrings;
import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.crypto.BouncyCastleRsaEncryptor;
import com.quarira.transkey.crypto.RsaEncryptor;
import com.quarira.transkey.sha.AltStringDecoder;
import com.quarira.transkey.sha.HmacHasher;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class TransKeyEncrypt {

	public static final int ENCODING_CIPHER = 1;
	public static final int ENCODING_CIPHER_EX = 2;
	public static final int ENCODING_CIPHER_EX_WITHPADDING = 3;

	public static final int ERR_MTKENCRYPT_NORMAL = 0;
	public static final int ERR_MTKENCRYPT_INVALIDPLAIN = -1;
	public static final int ERR_MTKENCRYPT_INVALIDENCODINGTYPE = -2;
	public static final int ERR_MTKENCRYPT_CREATESECURERANDOM = -3;
	public static final int ERR_MTKENCRYPT_ENCRYPT = -4;

	/**
	 * Error code of the latest encrypt call, reset to ERR_MTKENCRYPT_NORMAL by clear.
	 */
	private int lastError;
	/**
	 * cipherHex is the hex of the character blocks, hashedCipher puts its HMAC in front, and
	 * hexCipher is the padded form returned for ENCODING_CIPHER_EX_WITHPADDING.
	 */
	private String cipherHex;
	private String hexCipher;
	private String hashedCipher;
	private final String version;
	private byte[] cipherBytes;
	/**
	 * Number of 16-byte blocks appended to cipherBytes so far.
	 */
	private int blockCount;
	/**
	 * randomBytes fills bytes 2 to 15 of blockBuffer, and both arrays are replaced after use.
	 */
	private byte[] randomBytes;
	private byte[] blockBuffer;

	private static int[] lowerKeypadChars = new int[] {
	};

	private static int[] upperKeypadChars = new int[] {
	};

	private static int[] symbolKeypadChars = new int[] {
	};

	public static final int QWERTY_LOWER_KEYPAD_TYPE = 5;
	public static final int QWERTY_UPPER_KEYPAD_TYPE = 6;
	public static final int SYMBOL_KEYPAD_TYPE = 9;

	public TransKeyEncrypt() {
		version = "";
		cipherBytes = null;
		blockCount = 0;
		randomBytes = new byte[14];
		blockBuffer = new byte[16];
		clear();
	}

	public static String encryptSecureKeyByECC(String keyVersion, String instanceId, byte[] key) {
		return BouncyCastleRsaEncryptor.encryptWithBouncyCastle(keyVersion, instanceId, key);
	}

	public static String encryptSecureKeyByRSA(String keyVersion, String clientId, byte[] key) {
		return RsaEncryptor.buildPayload(keyVersion, clientId, key);
	}

	public static String encryptSecureKeyByRSA(String modulus, String keyVersion, byte[] key, byte[] exponent) {
		return RsaEncryptor.encryptPayload(modulus, keyVersion, key, exponent);
	}

	/**
	 * Matches the one-character string against two regular expressions. Anything that matches
	 * neither counts as a symbol.
	 */
	private int keypadTypeOf(char c) {
		String s = String.valueOf(c);
		if (s.matches(AltStringDecoder.decodeString(""))) {
			return QWERTY_LOWER_KEYPAD_TYPE;
		} else if (s.matches(AlgorithmStrings.decodeString(""))) {
			return QWERTY_UPPER_KEYPAD_TYPE;
		} else {
			return SYMBOL_KEYPAD_TYPE;
		}
	}

	/**
	 * Linear search in which a missing target yields 0, the same as the first slot, so the stored
	 * index becomes 1 in both cases.
	 */
	private int indexOf(int[] elements, int target) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == target) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns null for null or empty input. Each byte is masked to 0..255 and turned into
	 * lowercase hex after a decoded prefix, and only the last two characters are kept.
	 */
	private static String toHex(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		StringBuffer hexStr = new StringBuffer(bytes.length * 2);
		String tmp;
		int len;
		for (int i = 0; i < bytes.length; i++) {
			tmp = AltStringDecoder.decodeString("") + Integer.toHexString(bytes[i] & 0x000000FF);
			len = tmp.length();
			hexStr.append(tmp.substring(len - 2));
		}
		return hexStr.toString();
	}

	/**
	 * Resets the results so a failed call leaves no stale cipher from an earlier one. blockBuffer
	 * and randomBytes are left as they are.
	 */
	public void clear() {
		lastError = ERR_MTKENCRYPT_NORMAL;
		cipherBytes = null;
		blockCount = 0;
		cipherHex = null;
		hashedCipher = null;
		hexCipher = null;
	}

	public String encrypt(char[] source, byte[] key, int mode) {
		clear();
		// Null or empty input fails with ERR_MTKENCRYPT_INVALIDPLAIN.
		if (source == null || source.length < 1) {
			lastError = ERR_MTKENCRYPT_INVALIDPLAIN;
			return null;
		}
		CipherStrings c = new TransKeyCipher();
		c.setSecureKey(key);
		for (char sourceChar : source) {
			// Bytes 0 and 1 of the block are the type code plus one, then the table index plus
			// one. For example, a lowercase character at index 3 gives 6 and 4.
			switch (keypadTypeOf(sourceChar)) {
				case QWERTY_LOWER_KEYPAD_TYPE:
					blockBuffer[0] = (byte) (QWERTY_LOWER_KEYPAD_TYPE + 1);
					blockBuffer[1] = (byte) (indexOf(lowerKeypadChars, CipherStrings.ENC_WORD(sourceChar)) + 1);
					break;
				case QWERTY_UPPER_KEYPAD_TYPE:
					blockBuffer[0] = (byte) (QWERTY_UPPER_KEYPAD_TYPE + 1);
					blockBuffer[1] = (byte) (indexOf(upperKeypadChars, CipherStrings.ENC_WORD(sourceChar)) + 1);
					break;
				case SYMBOL_KEYPAD_TYPE:
					blockBuffer[0] = (byte) (SYMBOL_KEYPAD_TYPE + 1);
					blockBuffer[1] = (byte) (indexOf(symbolKeypadChars, CipherStrings.ENC_WORD(sourceChar)) + 1);
					break;
				default:
					break;
			}
			// If the named SecureRandom algorithm is missing, a default SecureRandom fills the
			// same 14 bytes. Any other failure aborts with ERR_MTKENCRYPT_CREATESECURERANDOM.
			try {
				SecureRandom sr = SecureRandom.getInstance(AltStringDecoder.decodeString(""));
				sr.nextBytes(randomBytes);
				System.arraycopy(randomBytes, 0, blockBuffer, 2, randomBytes.length);
			} catch (NoSuchAlgorithmException e1) {
				Random r = new SecureRandom();
				byte[] mSeed = new byte[14];
				r.nextBytes(mSeed);
				System.arraycopy(mSeed, 0, blockBuffer, 2, mSeed.length);
				e1.printStackTrace();
			} catch (Exception e) {
				lastError = ERR_MTKENCRYPT_CREATESECURERANDOM;
				e.printStackTrace();
				return null;
			}
			// A fresh array, so the next block never reuses these random bytes.
			randomBytes = new byte[14];
			// A space overrides the header with 6 and 37 after classification and keeps its random
			// bytes.
			if (sourceChar == ' ') {
				blockBuffer[0] = 6;
				blockBuffer[1] = 37;
			}
			try {
				byte[] encryptedData = c.encryptData(blockBuffer, 16);
				// newBytes holds (blockCount + 1) * 16 bytes, with the old bytes copied first, so
				// three characters give 48. The first block is used as is.
				if (blockCount > 0) {
					byte[] newBytes = new byte[(blockCount + 1) * 16];
					System.arraycopy(cipherBytes, 0, newBytes, 0, cipherBytes.length);
					System.arraycopy( encryptedData,
							0,
							newBytes,
							cipherBytes.length,
							encryptedData.length);
					cipherBytes = newBytes;
				} else {
					cipherBytes = encryptedData;
				}
				blockCount += 1;
			} catch (Exception e) {
				lastError = ERR_MTKENCRYPT_ENCRYPT;
				e.printStackTrace();
				return null;
			}
		}
		// Cleared so the padding blocks carry zero in bytes 0 and 1 rather than the last
		// character's header.
		blockBuffer = new byte[16];
		cipherHex = CipherStrings.asHexString(cipherBytes);
		hexCipher = cipherHex;
		// HMAC over the lowercase hex text with the same key, put in front as hex to form
		// hashedCipher.
		byte[] hmacKey = HmacHasher.hmac(cipherHex.toLowerCase(), key, 16);
		hashedCipher = CipherStrings.asHexString(hmacKey) + cipherHex;
		// Pads up to 32 blocks in total: 5 characters add 27 random-only blocks, and 32 or more
		// add none.
		int units = 32 - source.length;
		for (int i=0; i < units; i +=1) {
			try {
				SecureRandom sr = SecureRandom.getInstance(AlgorithmStrings.decodeString(""));
				sr.nextBytes(randomBytes);
				System.arraycopy(randomBytes, 0, blockBuffer, 2, randomBytes.length);
			} catch (NoSuchAlgorithmException e1) {
				Random r = new SecureRandom();
				byte[] mSeed = new byte[14];
				r.nextBytes(mSeed);
				System.arraycopy(mSeed, 0, blockBuffer, 2, mSeed.length);
				e1.printStackTrace();
			} catch (Exception e) {
				lastError = ERR_MTKENCRYPT_CREATESECURERANDOM;
				e.printStackTrace();
				return null;
			}
			randomBytes = new byte[14];
			// Padding blocks are hex-encoded with toHex and appended after the character blocks.
			hexCipher += toHex(c.encryptData(blockBuffer, 16));
		}
		blockBuffer = new byte[16];
		// The padded form gets its own HMAC over the whole padded hex.
		hmacKey = HmacHasher.hmac(hexCipher.toLowerCase(), key, 16);
		hexCipher = CipherStrings.asHexString(hmacKey) + hexCipher;

		// All three forms are built before the mode is checked. An unknown mode still does this
		// work, then returns null with ERR_MTKENCRYPT_INVALIDENCODINGTYPE.
		if (mode == ENCODING_CIPHER) {
			return cipherHex;
		}

		if (mode == ENCODING_CIPHER_EX) {
			return hashedCipher;
		}

		if (mode == ENCODING_CIPHER_EX_WITHPADDING) {
			return hexCipher;
		}

		lastError = ERR_MTKENCRYPT_INVALIDENCODINGTYPE;
		return null;
	}

	public int getLastError() {
		return lastError;
	}

	public String getVersion() {
		return version;
	}
}
