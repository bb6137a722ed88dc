/*
 * Base64 entry points that pass the flag value 2 for encoding and 0 for decoding to Base64Codec2.
 * The class also holds a character-XOR routine and pass-through text methods that return their
 * argument unchanged.
 */
package com.priretec.onepass.fido.encoding;

public class ErrorMessages
{
    // XORs the characters with two alternating keys, walking from the last one.
    public static String decodeString(final String s) {
        // Follows the same walk as ByteCodec.decodeString but with different keys: 0x1E for the
        // last character and 0x1D for the one before it. Applying it twice gives back the input.
        final int length = s.length();
        final char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            final char last = s.charAt(pos);
            final int prev = pos - 1;
            chars[pos] = (char)(last ^ 0x1E);
            if (prev < 0) {
                break;
            }
            pos = prev - 1;
            chars[prev] = (char)(s.charAt(prev) ^ 0x1D);
        }
        return new String(chars);
    }
    
    public static String encodeToString(final byte[] array) {
        return Base64Codec2.encodeToString(array, 2);
    }
    
    public static byte[] decodeToBytes(final String s) {
        return Base64Codec2.decodeToBytes(s, 0);
    }
    
    public static byte[] encodeBytes(final byte[] array) {
        return Base64Codec2.encodeAll(array, 2);
    }
    
    public static byte[] decodeBytes(final byte[] array) {
        return Base64Codec2.decodeAll(array, 0);
    }
    
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeMessage(final String s) {
        return s;
    }
    
    public static String get(final String s) {
        return s;
    }
    
    public static String xorDecode(final String s) {
        return s;
    }
    
    public static String encode(final byte[] array) {
        return encodeToString(array);
    }
}
