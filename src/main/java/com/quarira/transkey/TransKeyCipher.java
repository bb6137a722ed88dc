/*
 * Exposes CipherStrings under this name, adding nothing: each of the five constructors forwards
 * its arguments unchanged to the matching superclass constructor.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;

import java.io.Serializable;

@SuppressLint("NewApi")
public class TransKeyCipher extends CipherStrings {

	public TransKeyCipher() {
		super();
	}
	
	public TransKeyCipher(byte[] pSecretKey) {
		super(pSecretKey);
	}
	
	public TransKeyCipher(String pSecretKey, byte[] pSecretData) {
		super(pSecretKey, pSecretData);
	}
	
	public TransKeyCipher(Serializable clearData) {
		super(clearData);
	}
	
	public TransKeyCipher(String plainText) {
		super(plainText);
	}
}
