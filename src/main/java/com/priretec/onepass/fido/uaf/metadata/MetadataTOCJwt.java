/*
 * Provides string helpers only. xorDecode applies the same alternating two-key XOR as the other
 * helpers, and decode and decodeString return their argument unchanged.
 */
package com.priretec.onepass.fido.uaf.metadata;

public class MetadataTOCJwt {

	// Decodes from the last character backwards, alternating the two XOR keys
	public static String xorDecode(String encText) {
		// The keys are declared in swapped order, but firstKey 'm' still goes on the last
		// character and secondKey 'j' on the one before it.
		char secondKey = ('j');
		char firstKey = ('m');

		char[] charArray = encText.toCharArray();

		int index = charArray.length - 1;

		while (index >= 0) {
			charArray[index] = (char)(encText.charAt(index) ^ firstKey);

			index--;
			if (index < 0) break;

			charArray[index] = (char)(encText.charAt(index) ^ secondKey);
			index--;

		}

		return new String(charArray);
	}
    
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
}
