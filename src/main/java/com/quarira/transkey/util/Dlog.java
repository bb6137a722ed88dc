/*
 * Offers a character-wise XOR string decoder, logging methods with empty bodies, and a helper that
 * builds a log line from a caller's stack frame.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.pbkdf.KeyStrings;
import com.quarira.transkey.text.TextDecoder;

public class Dlog {

	static final String TAG = "DebugLog";
	
	/**
	 * Walks from the last char toward the first in steps of two, XORing index i with key and i-1
	 * with prevKey; for four chars, indexes 3 and 1 use key and 2 and 0 use prevKey. A null or
	 * non-String argument throws.
	 */
	public static String xorDecode(Object param)
	{
	    String str;
	    char[] aChars;
	    char[] result;
	    int    i;
	    char   key = '\u0066';
	    char   prevKey = '\u003E';
	 
	    str = (String)param;
	    aChars = str.toCharArray();
	 
	    i = aChars.length - 1;
	 
		result = new char[i+1];
	    while (i >= 0) {
	        result[i] = (char) (aChars[i] ^ key);
	        if (i - 1 >= 0) {
	            result[i-1] = (char) (aChars[i-1] ^ prevKey);
	        }
	        i = i - 2;
		}
		return new String(result);
	}
	

	// logging is disabled in this build
	public static void v() {
	}

	public static void v(String log) {
	}

	public static void d() {
	}

	public static void d(String log) {
	}

	public static void i() {
	}

	public static void i(String log) {
	}

	public static void w() {
	}

	public static void w(String log) {
	}

	public static void e() {
	}

	public static void e(String log) {
	}

	public static String buildLogMsg(String message)
	{
	    // Index 4 is a fixed depth above this call, so the file and method reported depend on how
	    // deep the calling chain is; a shorter stack throws, and getFileName may return null.
	    StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
	    StringBuilder sb = new StringBuilder();
	    sb.append(KeyStrings.decodeKeyString(""));
	    sb.append(ste.getFileName().replace(TextDecoder.decodeText(""), ""));
	    sb.append(KeyStrings.decodeKeyString(""));
	    sb.append(ste.getMethodName());
	    sb.append(TextDecoder.decodeText(""));
	    sb.append(message);

	    return sb.toString();
	}
}
