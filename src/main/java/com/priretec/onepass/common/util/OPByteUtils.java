/*
 * Small helpers for byte arrays, char arrays and strings: emptiness tests, equality, zero-filling,
 * one-to-one byte/char casts and hex formatting. byteArrayToHexString takes its entries for 10 to
 * 15 from calls to KSDH.decodeXor and OPUIDesign.xorDecode.
 */
package com.priretec.onepass.common.util;

import com.priretec.onepass.common.crypto.ks.KSDH;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.util.Arrays;

public class OPByteUtils {

	// Decodes a string masked with two alternating XOR keys, working from the end.
	public static String xorDecode(String secure) {
		char modifiedChar[] = new char[secure.length()];
		int i = secure.length() - 1;
		int j = i - 1;
		// Uses the same pairwise backward walk as OPUIDesign.xorDecode. Here the last character
		// and every second one before it take 0x3b, and the others take 0x29.
		for (; i >= 0; i = j--) {
			modifiedChar[i] = (char) (secure.charAt(i) ^ 0x3b);
			if (j < 0) {
				break;
			}
			modifiedChar[j] = (char) (secure.charAt(j) ^ 0x29);
			j--;
		}
		return new String(modifiedChar);
	}

	/**
	 * A null reference and a zero-length array both count as empty; the String and String[]
	 * overloads below follow the same rule.
	 */
	public static boolean isEmpty(byte[] b) {
		if (b == null || b.length <= 0)
			return true;
		return false;
	}
	
	public static boolean isEmpty(String s) {
		if(s == null || s.isEmpty())
			return true;
		return false;
	}

	public static boolean isEmpty(String[] i) {
		if (i == null || i.length <= 0)
			return true;
		return false;
	}

	public static boolean compareByteArray(byte[] b1, byte[] b2) {
		return Arrays.equals(b1, b2);
	}

	public static void initByteArray(byte[] data) {
		if (data != null)
			Arrays.fill(data, (byte)0x00);
	}

	/**
	 * Copies from.length bytes to the start of to, so to must be at least that long or
	 * System.arraycopy throws IndexOutOfBoundsException.
	 */
	public static void copyByteArray(byte[] from, byte[] to) {
		System.arraycopy(from, 0, to, 0, from.length);
	}

	/**
	 * Each byte is sign-extended by the cast, so bytes 0x80 to 0xFF become chars 0xFF80 to 0xFFFF,
	 * not 0x80 to 0xFF.
	 */
	public static char[] byteArrayToCharArray(byte[] byteArray) {
		char[] charArray = new char[byteArray.length];
		for (int i = 0; i < byteArray.length; i++) {
			charArray[i] = (char) byteArray[i];
		}
		return charArray;
	}

	public static byte[] charArrayToByteArray(char[] charArray) {
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		return byteArray;
	}

	public static String byteArrayToHexString(byte[] data) {
		// Null or empty input gives null, not an empty string.
		if (data == null || (data.length <= 0)) return null; 
		String mChars0[] = { "0", "1", "2", "3", "4", "5", "6", "7", 
				"8", "9", KSDH.decodeXor(""), OPUIDesign.xorDecode(""), KSDH.decodeXor(""), OPUIDesign.xorDecode(""), KSDH.decodeXor(""), OPUIDesign.xorDecode("") };
		
		StringBuffer mBuf = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xF0 and shifting right by 4 gives the high nibble (0 to 15), and &
			// 0x0F gives the low one. Each byte therefore adds two table entries, high first; for
			// example, 0x3C adds entry 3 and then entry 12.
			mBuf.append(mChars0[(byte)((data[i] & 0xF0) >>> 4)]);
			mBuf.append(mChars0[(byte)(data[i] & 0x0F)]);
		}

		String strBuf = new String(mBuf);
		return strBuf;
	}
    
    /**
     * Returns its argument unchanged.
     */
    public static String D(final String s) {
        return s;
    }
}
