/*
 * Converts between big-endian byte arrays and little-endian arrays of 32-bit words, where word 0
 * holds the last four bytes of the byte array.
 */
package app.asn1;

import java.io.Serializable;

public class ByteIntConverter implements Serializable {
    public static byte[] intsToBytes(int[] value, int valueLen) {
        int len = valueLen;
        byte[] result = new byte[len];

        for(int i = 0; i < valueLen; ++i) {
            // Byte i, counted from the end, is taken from word i/4, shifted right by 8*(i%4).
            result[len - i - 1] = (byte)(value[i >>> 2] >>> ((i & 3) << 3) & 255);
        }

        return result;
    }

    public static int[] bytesToInts(byte[] value) {
        // The word count rounds up, so the five bytes 01 02 03 04 05 give word 0 = 0x02030405 and
        // word 1 = 0x01.
        int[] result = new int[(value.length + 3) / 4];

        for(int i = 0; i < value.length; ++i) {
            result[i >>> 2] ^= (value[value.length - i - 1] & 255) << (i & 3) * 8;
        }

        return result;
    }
}
