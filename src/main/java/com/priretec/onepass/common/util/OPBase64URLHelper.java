/*
 * Thin wrappers over android.util.Base64 for URL-safe text. Decoding passes flag 8 (URL_SAFE).
 * Encoding passes 11 (URL_SAFE | NO_WRAP | NO_PADDING), so the output has no '=' padding and no
 * line breaks. The Url-named methods delegate to these.
 */
package com.priretec.onepass.common.util;

import android.util.Base64;

public class OPBase64URLHelper {

	public static byte[] decode(String input) {
		return Base64.decode(input, 8);
	}
	public static byte[] decode(byte input[]) {
		return Base64.decode(input, 8);
	}
	public static byte[] encode(byte input[])  {
		return Base64.encode( input, 11 ); 
	}
	public static String encodeToString(byte input[])  {
		return Base64.encodeToString( input, 11 ); 
	}

	public static byte[] decodeUrlString(String input) {
		return decode(input);
	}
	public static byte[] decodeUrl(byte input[]) {
		return decode(input);
	}
	public static String encodeUrlToString(byte input[])  {
		return encodeToString(input);
	}

	/**
	 * Returns s unchanged, as do decodeLiteral, decodeText and unscramble.
	 */
	public static String decodeString(String s) {
		return s;
	}
	public static String decodeLiteral(String s) {
		return s;
	}
	public static String decodeText(String s) {
		return s;
	}
	public static String unscramble(String s) {
		return s;
	}
}
