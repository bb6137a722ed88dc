/*
 * Sizes the output buffers for Base64 encoding and decoding and runs Base64Encoder and
 * Base64Decoder over them. The range methods do the work, and the whole-array and String methods
 * delegate to them. String results are built from the encoded bytes through a named charset, while
 * String input is read with the platform default charset. The flag n goes straight into the coder
 * constructors, whose encoding, lineBreaks and useCrLf fields then set the size computed here.
 */
package com.priretec.onepass.fido.encoding;

import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.auth.AuthDeregister;

import java.io.UnsupportedEncodingException;

class Base64Codec2
{
    public static final int OPTION_URL_SAFE = 8;
    public static final int OPTION_DECODE = 1;
    public static final int OPTION_BREAK_LINES = 16;
    public static final int OPTION_DONT_BREAK_LINES = 4;
    public static final int OPTION_NONE = 0;
    public static final int OPTION_GZIP = 2;
    /**
     * Set to true in the static block, so the position check at the end of encodeRange does not
     * run.
     */
    private static final boolean $assertionsOff;
    
    static {
        $assertionsOff = true;
    }
    
    private Base64Codec2() {
    }
    
    public static String encodeToString(final byte[] bytes, final int n) {
        try {
            return new String(encodeAll(bytes, n), AuthDeregister.decodeString(""));
        }
        catch (UnsupportedEncodingException cause) {
            // A charset missing from the JVM is reported as an AssertionError rather than a
            // checked exception.
            throw new AssertionError((Object)cause);
        }
    }
    
    public static String encodeToStringRange(final byte[] bytes, final int n, final int n2, final int n3) {
        try {
            return new String(encodeRange(bytes, n, n2, n3), OMSManager.decodeString(""));
        }
        catch (UnsupportedEncodingException cause) {
            throw new AssertionError((Object)cause);
        }
    }
    
    public static byte[] decodeToBytes(final String s, final int n) {
        return decodeAll(s.getBytes(), n);
    }
    
    public static byte[] encodeAll(final byte[] array, final int n) {
        return encodeRange(array, 0, array.length, n);
    }
    
    public static byte[] decodeRange(final byte[] array, final int off, final int len, final int n) {
        // The buffer holds len * 3 / 4 bytes, so 8 input characters give 6. If the decoder's
        // position stops short of that length, a trimmed copy is returned; when it matches, the
        // buffer itself is returned without copying.
        final Base64Decoder base64Decoder = new Base64Decoder(n, new byte[len * 3 / 4]);
        // A false result from process means the input was rejected, and that is reported as
        // IllegalArgumentException.
        if (!base64Decoder.process(array, off, len, true)) {
            throw new IllegalArgumentException(AuthDeregister.decodeString(""));
        }
        if (base64Decoder.position == ((BaseCoder)base64Decoder).buffer.length) {
            return ((BaseCoder)base64Decoder).buffer;
        }
        final byte[] array2 = new byte[base64Decoder.position];
        System.arraycopy(((BaseCoder)base64Decoder).buffer, 0, array2, 0, array2.length);
        return array2;
    }
    
    public static byte[] decodeAll(final byte[] array, final int n) {
        return decodeRange(array, 0, array.length, n);
    }
    
    public static byte[] encodeRange(final byte[] input, final int offset, final int inLen, final int n) {
        final Base64Encoder base64Encoder = new Base64Encoder(n, null);
        // Worked size: with encoding set, 10 input bytes give 3*4=12, plus 4 for the partial
        // group, for 16 in total. Without it, the remainder of 1 adds 2 characters instead, for 14
        // in total.
        int n2 = inLen / 3 * 4;
        if (base64Encoder.encoding) {
            if (inLen % 3 > 0) {
                n2 += 4;
            }
        }
        else {
            switch (inLen % 3) {
                case 1: {
                    n2 += 2;
                    break;
                }
                case 2: {
                    n2 += 3;
                    break;
                }
            }
        }
        // One break is counted for each started 57-byte block of input, and each break takes two
        // bytes when useCrLf is set. For example, 120 bytes give 119/57+1 = 3 breaks.
        if (base64Encoder.lineBreaks && inLen > 0) {
            n2 += ((inLen - 1) / 57 + 1) * (base64Encoder.useCrLf ? 2 : 1);
        }
        base64Encoder.buffer = new byte[n2];
        base64Encoder.process(input, offset, inLen, true);
        if (!Base64Codec2.$assertionsOff && ((BaseCoder)base64Encoder).position != n2) {
            throw new AssertionError();
        }
        return base64Encoder.buffer;
    }
}
