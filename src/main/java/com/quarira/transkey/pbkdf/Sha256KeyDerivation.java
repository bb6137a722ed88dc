/*
 * Password-based setup that runs PBKDF2 once for 64 bytes and splits them into a 32-byte cipher
 * key and a 32-byte MAC key, plus two init paths that take keys directly. Algorithm names come
 * from overridable hooks that subclasses replace, and iterations holds the password's round
 * setting or -1.
 */
package com.quarira.transkey.pbkdf;

import android.annotation.SuppressLint;

import com.quarira.transkey.AlgorithmStrings;
import com.quarira.transkey.Utils;
import com.quarira.transkey.sha.HmacHasher;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Sha256KeyDerivation extends KeyStrings {

	/**
	 * Protected so subclasses can read it; -1 unless the keys came from initWithPassword.
	 */
	protected int iterations = -1;

	protected String getKeyAlgorithm() {
		return AlgorithmStrings.xorDecode("");
	}

	protected String getMacAlgorithm() {
		return AlgorithmStrings.xorDecode("");
	}

	protected String getCipherAlgorithm() {
		return HmacHasher.xorDecode("");
	}

	protected String getMacKeyAlgorithm() {
		return "";
	}

	protected byte[] getCipherSalt() {
		return new byte[] {};
	}

	protected int getCipherKeyBits() {
		return 256;
	}

	protected int getMacKeyBits() {
		return 256;
	}

	@Override
	public int getIterations() {
		return iterations;
	}

	@Override
	public KeyStrings createInstance() {
		return new Sha256KeyDerivation();
	}

	@Override
	public String getPbkdfAlgorithm() {
		return HmacHasher.xorDecode("");
	}

	@SuppressLint("NewApi")
	@Override
	public void initWithPassword(String password, int iterations)
			throws UnsupportedEncodingException, GeneralSecurityException {
		// Both checks run before any field changes, so a rejected password or count leaves the
		// object as it was.
		if (password.length() == 0) {
			throw new IllegalArgumentException(HmacHasher.xorDecode(""));
		}

		// Same rule as in CustomKeyDerivation: below 32 it is an exponent, 64 and up a plain
		// count, and 32 to 63 are refused.
		if (iterations < 1 || (iterations >= 32 && iterations < 64)) {
			throw new IllegalArgumentException(AlgorithmStrings.xorDecode(""));
		}

		// One PBKDF2 run with getMacAlgorithm yields 64 bytes regardless of getCipherKeyBits or
		// getMacKeyBits; bytes 0-31 become the cipher key and 32-63 the MAC key.
		byte[] secretKeyBytes = PBKDF
				.pbkdf2(getMacAlgorithm(),
						password.getBytes(HmacHasher.xorDecode("")),
						getCipherSalt(), iterations < 64 ? 1 << iterations
								: iterations, 64);

		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(Utils.copyOfRange(secretKeyBytes, 0, 32),
				getKeyAlgorithm());
		mac = Mac.getInstance(getMacKeyAlgorithm());
		macKey = new SecretKeySpec(Utils.copyOfRange(secretKeyBytes, 32, 64),
				getMacKeyAlgorithm());
		this.iterations = iterations;
	}

	@Override
	public void initWithKeys(SecretKeySpec cipherKey, SecretKeySpec macKey)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		cipher = Cipher.getInstance(getCipherAlgorithm());
		this.cipherKey = cipherKey;
		mac = Mac.getInstance(getMacKeyAlgorithm());
		this.macKey = macKey;
		this.iterations = -1;
	}

	@Override
	public void initWithKeyMaterial(byte[] keyMaterial)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		// Unlike initWithPassword, sizes come from the bit hooks: 256 + 256 bits means 64 bytes,
		// split 32 and 32, matching the password layout only at these defaults.
		int l1 = getCipherKeyBits() / 8;
		int l2 = getMacKeyBits() / 8;
		if (keyMaterial.length != l1 + l2) {
			throw new InvalidKeySpecException(AlgorithmStrings.xorDecode(""));
		}

		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(keyMaterial, 0, l1, getKeyAlgorithm());
		mac = Mac.getInstance(getMacKeyAlgorithm());
		macKey = new SecretKeySpec(keyMaterial, l1, l2, getMacKeyAlgorithm());
		this.iterations = -1;
	}

	@Override
	public int getKeyLength() {
		return (getCipherKeyBits() + getMacKeyBits()) / 8;
	}

	@Override
	public boolean isCipherSupported() {
		try {
			// Also replaces the cipher field; any exception from getInstance reports unsupported.
			cipher = Cipher.getInstance(getCipherAlgorithm());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
