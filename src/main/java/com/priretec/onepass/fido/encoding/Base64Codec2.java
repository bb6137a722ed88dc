package com.priretec.onepass.fido.encoding;

import android.util.Base64;

class Base64Codec2
{
    public static final int OPTION_URL_SAFE = 8;
    public static final int OPTION_DECODE = 1;
    public static final int OPTION_BREAK_LINES = 16;
    public static final int OPTION_DONT_BREAK_LINES = 4;
    public static final int OPTION_NONE = 0;
    public static final int OPTION_GZIP = 2;
    private static final boolean $assertionsOff;
    
    static {
        $assertionsOff = true;
    }
    
    private Base64Codec2() {
    }
    
    public static String encodeToString(final byte[] bytes, final int n) {
        return Base64.encodeToString(bytes, n);
    }
    
    public static String encodeToStringRange(final byte[] bytes, final int n, final int n2, final int n3) {
        return Base64.encodeToString(bytes, n, n2, n3);
    }
    
    public static byte[] decodeToBytes(final String s, final int n) {
        return decodeAll(s.getBytes(), n);
    }
    
    public static byte[] encodeAll(final byte[] array, final int n) {
        return encodeRange(array, 0, array.length, n);
    }
    
    public static byte[] decodeRange(final byte[] array, final int off, final int len, final int n) {
        return Base64.decode(array, off, len, n);
    }
    
    public static byte[] decodeAll(final byte[] array, final int n) {
        return decodeRange(array, 0, array.length, n);
    }
    
    public static byte[] encodeRange(final byte[] input, final int offset, final int inLen, final int n) {
        return Base64.encode(input, offset, inLen, n);
    }
}
