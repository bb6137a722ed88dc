/*
 * Abstract base for key-derivation schemes: subclasses fill the shared cipher, MAC and key fields
 * through one of three init methods and report their settings, while static helpers map strings to
 * strings.
 */
package com.quarira.transkey.pbkdf;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyStrings {

	public static String xorDecode(Object object) {
		String string = (String) object;
		char[] decoded = new char[string.length()];
		// Same back-to-front pairing as the other XOR decoders: the last character and every
		// second one before it use key 73, the others 109.
		for (int i = string.length() - 1; i >= 0; --i) {
			decoded[i] = (char) (string.charAt(i) ^ 73);
			if (--i < 0) {
				break;
			}
			decoded[i] = (char) (string.charAt(i) ^ 109);
		}
		return new String(decoded);
	}

	// hidden-string decoders: they hand back what they are given
	public static String decode(Object object) {
		return (String) object;
	}

	public static String decodeKeyString(Object object) {
		return (String) object;
	}

	/**
	 * Null until a subclass init method assigns them.
	 */
	protected SecretKeySpec cipherKey;
	protected SecretKeySpec macKey;
	protected Mac mac;
	protected Cipher cipher;
	
	/**
	 * In the subclasses shown, -1 means the keys did not come from a password.
	 */
	public abstract int getIterations();
	
	public abstract KeyStrings createInstance();
	
	public abstract String getPbkdfAlgorithm();

	public abstract void initWithPassword(String password, int iterations) throws UnsupportedEncodingException, GeneralSecurityException;
	
	public abstract void initWithKeys(SecretKeySpec cipherKey, SecretKeySpec macKey) throws 
			NoSuchAlgorithmException, NoSuchPaddingException;
	
	public abstract void initWithKeyMaterial(byte[] keyMaterial) throws
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException;
	
	public abstract int getKeyLength();
	
	public abstract boolean isCipherSupported();

}
