package com.quarira.transkey;

import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacHasher;
import com.quarira.transkey.sha.SSCrypto_SeedCBC;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.SecureRandomSource;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of TransKeyCipher: the secure key and the cipher of the keypad's input blocks.
 * Each key press is one 16-byte block [keypad type + 1, key index + 1, 14 random bytes]
 * ([6, 37] for the space key, [0, 0, ...] for padding), encrypted with SEED-CBC under the
 * secure key. cipherData is the upper-case hex of the blocks; cipherDataEx puts the hex of the
 * HMAC of the lower-case cipherData (16 bytes, HmacHasher) in front of it.
 * Also a hidden-string decoder: decode and decodeString hand back what they are given, and
 * DEC_WORD / ENC_WORD, which hide the key characters, hand back what they are given.
 */
public class CipherStrings implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SEED = "SEED";
	private static final int BLOCK_SIZE = SSCrypto_SeedCBC.BLOCK_SIZE;
	private static final int KEY_SIZE = SSCrypto_SeedCBC.KEY_SIZE;
	private static final int HMAC_SIZE = 16;
	private static final String TAG = "TransKeyCipher";

	private final String algorithm;
	private byte[] secureKey;
	/**
	 * Block-sized IV shared by encryptData and decryptData.
	 */
	private final byte[] iv = new byte[BLOCK_SIZE];

	public CipherStrings() {
		this(SEED);
	}

	public CipherStrings(byte[] pSecretKey) {
		this(SEED);
		setSecureKey(pSecretKey);
	}

	public CipherStrings(String algorithm, byte[] pSecretKey) {
		this(algorithm);
		setSecureKey(pSecretKey);
	}

	/** A copy of a cipher handed on as Serializable (a CipherStrings), or a cipher under a key (byte[]). */
	public CipherStrings(Serializable clearData) {
		// A CipherStrings source passes on its algorithm and a copy of its key; any other
		// Serializable that is not a byte[] gives SEED with no key.
		this(clearData instanceof CipherStrings ? ((CipherStrings) clearData).algorithm : SEED);
		if (clearData instanceof CipherStrings) {
			setSecureKey(((CipherStrings) clearData).secureKey);
		} else if (clearData instanceof byte[]) {
			setSecureKey((byte[]) clearData);
		}
	}

	public CipherStrings(String algorithm) {
		// Null means SEED.
		this.algorithm = algorithm == null ? SEED : algorithm;
	}

	public static String decode(Object s) {
		return (String) s;
	}

	public static String decodeString(Object s) {
		return (String) s;
	}

	public static int DEC_WORD(int word) {
		return word;
	}

	/**
	 * Widens the char to its code, e.g. 'A' gives 65.
	 */
	public static int ENC_WORD(char word) {
		return word;
	}

	public static String asHexString(byte[] bytes) {
		// Null gives an empty string rather than throwing.
		if (bytes == null) {
			return "";
		}
		char[] digits = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift cancels sign extension: (byte) 0xFF >> 4 is -1, masked to
			// 0x0F, so {0x0A, (byte) 0xFF} gives "0AFF".
			sb.append(digits[(b >> 4) & 0x0F]).append(digits[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Accepts either case, e.g. "0aFF" gives {0x0A, 0xFF}; an odd length or a non-hex pair throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public void setSecureKey(byte[] key) {
		// Stores a copy, so later changes to the caller's array do not reach the key.
		secureKey = key == null ? null : key.clone();
	}

	public byte[] getSecureKey() {
		// Hands out a copy, so callers cannot change the stored key.
		return secureKey == null ? null : secureKey.clone();
	}

	public void generateSecureKey() {
		byte[] key = new byte[KEY_SIZE];
		SecureRandomSource.getInstance().nextBytes(key);
		secureKey = key;
	}

	/**
	 * Sets the key from the caller: derived by PBKDF2 from randKey (or key) and salt when a salt and
	 * an iteration count are given, else the given key; without a key a new one is generated.
	 * A failed derivation falls back to the given key, as TransKeyDialog does.
	 */
	public void setSecureKeyWithPBKDF(byte[] key, byte[] salt, byte[] randKey, int iterations) {
		// Derivation needs both a salt and a positive iteration count; a non-empty randKey takes
		// precedence over key as the password.
		if (salt != null && iterations > 0) {
			byte[] password = randKey != null && randKey.length > 0 ? randKey : key;
			if (password != null) {
				try {
					secureKey = PBKDF.pbkdf2(decode(""), password, salt, iterations, KEY_SIZE);
					return;
				} catch (Exception e) {
					// A failed derivation falls through to the plain-key path below.
					LogUtil.error(TAG, "PBKDF2: " + e);
				}
			}
		}
		// An empty key counts as no key and gets a freshly generated one.
		if (key != null && key.length > 0) {
			setSecureKey(key);
		} else {
			generateSecureKey();
		}
	}

	private void checkAlgorithm() {
		// The algorithm is checked case-insensitively at each use, not at construction, so an
		// unsupported name fails only when data is processed.
		if (!SEED.equalsIgnoreCase(algorithm)) {
			throw new IllegalStateException("unsupported cipher algorithm: \"" + algorithm + "\"");
		}
	}

	public byte[] encryptData(byte[] data, int size) {
		checkAlgorithm();
		return SSCrypto_SeedCBC.encrypt(secureKey, iv, data, size);
	}

	public byte[] decryptData(byte[] data, int size) {
		checkAlgorithm();
		return SSCrypto_SeedCBC.decrypt(secureKey, iv, data, size);
	}

	/** The current time (yyyyMMddHHmmss), zero-padded to a block, encrypted, as hex. */
	public String getEncHexTimestamp() {
		byte[] block = new byte[BLOCK_SIZE];
		// 14 ASCII digits in the default time zone fill 14 bytes of the 16-byte block; the last
		// two stay zero.
		byte[] time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(time, 0, block, 0, time.length);
		return asHexString(encryptData(block, BLOCK_SIZE));
	}

	/**
	 * Decrypts cipherData (hex of the input blocks, then padding blocks) into plainData, one
	 * character a block; false for a block that is no keypad input or a key not in the tables.
	 */
	public boolean getDecryptCipherData(String cipherData, byte[] plainData) {
		try {
			byte[] blocks = hexToBytes(cipherData);
			// Input that does not fill whole blocks is refused before any decryption.
			if (blocks.length % BLOCK_SIZE != 0) {
				return false;
			}
			int count = 0;
			for (int offset = 0; offset < blocks.length; offset += BLOCK_SIZE) {
				byte[] block = new byte[BLOCK_SIZE];
				System.arraycopy(blocks, offset, block, 0, BLOCK_SIZE);
				byte[] plain = decryptData(block, BLOCK_SIZE);
				// The first block starting with two zero bytes is padding and ends the input;
				// later blocks are not read.
				if (plain[0] == 0 && plain[1] == 0) {
					break;
				}
				// More input blocks than plainData has room for fail; fewer leave the rest of
				// plainData untouched.
				if (count >= plainData.length) {
					return false;
				}
				// Each block stores type + 1 and index + 1, so both are reduced by one here, e.g.
				// [5, 12, ...] is type 4, index 11.
				plainData[count++] = (byte) keyChar(plain[0] - 1, plain[1] - 1);
			}
			return true;
		} catch (RuntimeException e) {
			LogUtil.error(TAG, "getDecryptCipherData: " + e);
			return false;
		}
	}

	/** Checks the HMAC in front of cipherDataEx, then decrypts the rest as getDecryptCipherData does. */
	public boolean getDecryptCipherDataEx(String cipherDataEx, byte[] plainData) {
		try {
			// The HMAC takes the first 32 hex characters (16 bytes).
			if (cipherDataEx == null || cipherDataEx.length() < 2 * HMAC_SIZE) {
				return false;
			}
			String hmacHex = cipherDataEx.substring(0, 2 * HMAC_SIZE);
			String cipherData = cipherDataEx.substring(2 * HMAC_SIZE);
			// The HMAC covers the lower-case hex, so the case of the cipher part does not affect
			// the check.
			byte[] expected = HmacHasher.hmac(cipherData.toLowerCase(Locale.US), secureKey, HMAC_SIZE);
			// Arrays of different length also count as unequal.
			if (!java.security.MessageDigest.isEqual(expected, hexToBytes(hmacHex))) {
				return false;
			}
			return getDecryptCipherData(cipherData, plainData);
		} catch (RuntimeException e) {
			LogUtil.error(TAG, "getDecryptCipherDataEx: " + e);
			return false;
		}
	}

	/**
	 * The character of a key: its keypad table entry (TransKeyActivity.keyWordsType4-9). The tables
	 * are hidden data that is not in the code, so no key decodes.
	 */
	private static int keyChar(int keypadType, int keyIndex) {
		int[] table;
		// Only types 4 to 9 have tables; any other type throws, which the decrypt methods turn
		// into false.
		switch (keypadType) {
		case 4:
			table = TransKeyActivity.keyWordsType4;
			break;
		case 5:
			table = TransKeyActivity.keyWordsType5;
			break;
		case 6:
			table = TransKeyActivity.keyWordsType6;
			break;
		case 7:
			table = TransKeyActivity.keyWordsType7;
			break;
		case 8:
			table = TransKeyActivity.keyWordsType8;
			break;
		case 9:
			table = TransKeyActivity.keyWordsType9;
			break;
		default:
			throw new IllegalArgumentException("no keypad input block: type " + keypadType);
		}
		// An index outside the table throws ArrayIndexOutOfBoundsException, also caught as false
		// by the decrypt methods.
		return DEC_WORD(table[keyIndex]);
	}
}
