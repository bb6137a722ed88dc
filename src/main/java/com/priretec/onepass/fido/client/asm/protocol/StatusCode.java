/*
 * Holds the status code constants carried in an ASM response, along with two string helpers.
 */
package com.priretec.onepass.fido.client.asm.protocol;

public class StatusCode {
	public static final short UAF_STATUS_OK = 0x00;
	public static final short UAF_STATUS_ERROR = 0x01;
	public static final short UAF_STATUS_USER_CANCELLED = 0x3;
	public static final short UAF_STATUS_NO_SUITABLE_AUTHENTICATOR = 0x05;

	// XORs characters from the end of the string, alternating between two keys.
	public static String decode(String encoded) {
		int length = encoded.length();
		char[] chars = new char[length];
		int i = length - 1;
		while (i >= 0) {
			// The last character uses 0x27 and the one before it 0x5b; for length 3, indices 2 and
			// 0 get 0x27 and index 1 gets 0x5b.
			chars[i] = (char) (encoded.charAt(i) ^ 0x27);
			i--;
			// Stops when the length is odd, so the second XOR never reads index -1.
			if (i < 0) {
				break;
			}
			chars[i] = (char) (encoded.charAt(i) ^ 0x5b);
			i--;
		}
		return new String(chars);
	}
    
    public static String xorDecode(final String s) {
        return s;
    }
}
