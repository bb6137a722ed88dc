/*
 * Carries an authenticator failure as a numeric code, a message, or both, and toString renders the
 * code and message between separator strings produced by the static decoders.
 */
package com.priretec.onepass.fido.uaf.auth.common;

import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;

public class AuthException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private int code = 0;
	private String message;
	
	/**
	 * Works from the last character back, XORing it with 0x27, the one before with 0x4e, and so on
	 * alternating; for three characters, indexes 2 and 0 use 0x27 and index 1 uses 0x4e, so each
	 * mask depends on distance from the end.
	 */
	public static String decryptString(String val) {
	    char[] enc = val.toCharArray();
	    int k_len = enc.length;
		char[] dec = new char[k_len];
		
		for (int i = k_len - 1; i >= 0; ) {
			dec[i] = (char)(enc[i--] ^ (byte)0x27);

			if (i >= 0) {
				dec[i] = (char)(enc[i--] ^ (byte)0x4e);
			}
		}

	    return new String(dec);
	}

	public AuthException(String msg) {
		this.message = msg;		
	}
	
	public AuthException() {
		this.message = "";
	}
	
	/**
	 * Leaves message null, so getMessage returns null for an exception built from a code alone.
	 */
	public AuthException(int code) {
		this.code = code;		
	}
	
	/**
	 * @return the msg
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * @param msg the msg to set
	 */
	public void setMessage(String msg) {
		this.message = msg;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(decryptString(""));
		sb.append(code).append(VerificationMethodDescriptor.decodeXor("")).append(message).append(decryptString(""));
		return sb.toString();
	}
    
    /**
     * Returns its argument unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
}
