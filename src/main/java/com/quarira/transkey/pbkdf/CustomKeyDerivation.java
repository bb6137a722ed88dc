/*
 * Derives or installs a cipher key and a MAC key, with algorithm names, salts and key sizes taken
 * from overridable hooks. initWithPassword runs PBKDF2 twice through deriveKey, once per key,
 * while initWithKeys and initWithKeyMaterial install ready keys; each fills the inherited cipher,
 * mac and key fields.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.AlgorithmStrings;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CustomKeyDerivation extends KeyStrings {

	/**
	 * -1 unless the current keys came from initWithPassword.
	 */
	private int iterations = -1;
	
	protected String getKeyAlgorithm() {
		return "";
	}

	protected String getMacAlgorithm() {
		return AlgorithmStrings.xorDecode("");
	}

	protected String getCipherAlgorithm() {
		return KeyStrings.xorDecode("");
	}

	protected String getMacKeyAlgorithm() {
		return "";
	}

	protected byte[] getCipherSalt() {
		return new byte[] { };
	}

	protected byte[] getMacSalt() {
		return new byte[] { };
	}

	protected int getCipherKeyBits() {
		return 256;
	}
	
	protected int getMacKeyBits() {
		return 256;
	}

	/**
	 * Runs PBKDF2 with the given HMAC over the password bytes and wraps the result as a key of the
	 * given algorithm; the size comes in bits, so 256 asks for 32 bytes.
	 */
	private static SecretKeySpec deriveKey(String digest, String algorithm, String password, byte[] salt, int iterations, int derivedKeyLength) throws UnsupportedEncodingException, GeneralSecurityException {
	    if (password.length() == 0) {
	    	throw new IllegalArgumentException(KeyStrings.xorDecode(""));
	    }
	    
	    // Below 32 the value is an exponent, so 10 means 1<<10 = 1024 rounds; 64 and up is the
	    // round count itself. 32 to 63 are refused since Java masks an int shift to five bits,
	    // making 1<<32 equal 1.
	    if (iterations < 1 || (iterations >= 32 && iterations < 64)) {
	    	throw new IllegalArgumentException(AlgorithmStrings.xorDecode(""));
	    }
	    byte[] secret_key_bytes = PBKDF.pbkdf2(
	    		digest,
	    		password.getBytes(KeyStrings.xorDecode("")), 
	    		salt, 
	    		iterations < 64 ? 1 << iterations : iterations, 
	    				derivedKeyLength/8);

	    //--- create the secret key
	    return new SecretKeySpec(secret_key_bytes, algorithm);
	}

	@Override
	public int getIterations() {
		return iterations;
	}
	
	@Override
	public KeyStrings createInstance() {
		return new CustomKeyDerivation();
	}

	@Override
	public String getPbkdfAlgorithm() {
		return AlgorithmStrings.xorDecode("");
	}

	@Override
	public void initWithPassword(String password, int iterations)
			throws UnsupportedEncodingException, GeneralSecurityException {
		// The cipher and MAC keys use separate salts and sizes but the same password and round
		// count; iterations is stored only after both derivations succeed.
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = deriveKey(getKeyAlgorithm(), getMacAlgorithm(), password, getCipherSalt(), iterations, getCipherKeyBits());
		mac = Mac.getInstance(getMacKeyAlgorithm());
		macKey = deriveKey(getKeyAlgorithm(), getMacKeyAlgorithm(), password, getMacSalt(), iterations, getMacKeyBits());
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
		int l1 = getCipherKeyBits() / 8;
		int l2 = getMacKeyBits() / 8;
		// Key material must be exactly cipher plus MAC key bytes, 32 + 32 = 64 with the default
		// sizes; the first 32 become the cipher key, the rest the MAC key.
		if (keyMaterial.length != l1 + l2) {
			throw new InvalidKeySpecException(AlgorithmStrings.xorDecode(""));
		}
		
		cipher = Cipher.getInstance(getCipherAlgorithm());
		cipherKey = new SecretKeySpec(keyMaterial, 0, l1, getMacAlgorithm());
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
			// Besides probing support, this replaces the cipher field with a new instance; any
			// exception counts as unsupported.
			cipher = Cipher.getInstance(getCipherAlgorithm());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
