/*
 * Encoders pass the flag value 11 (bits 8, 2 and 1) and decoders pass 8 to Base64Codec2. encode
 * and decode are aliases for encodeToString and decodeToBytes.
 */
package com.priretec.onepass.fido.encoding;

public class Base64Codec
{
    public static String encodeToString(final byte[] array) {
        return Base64Codec2.encodeToString(array, 11);
    }
    
    public static byte[] decodeToBytes(final String s) {
        return Base64Codec2.decodeToBytes(s, 8);
    }
    
    public static byte[] encodeBytes(final byte[] array) {
        return Base64Codec2.encodeAll(array, 11);
    }
    
    public static byte[] decodeBytes(final byte[] array) {
        return Base64Codec2.decodeAll(array, 8);
    }
    
    public static String encode(final byte[] array) {
        return encodeToString(array);
    }
    
    public static byte[] decode(final String s) {
        return decodeToBytes(s);
    }
}
