/*
 * Static helpers that copy, join and slice byte arrays and turn them into hex or Base64URL text.
 * concat joins two arrays into a new one, and concatAll folds any number of arrays through it from
 * left to right. The varargs concat and concatenate forward to concatAll, subArray and copyOfRange
 * forward to copyRange, and toReadableString forwards to toHexString. Each returned array is newly
 * allocated, and several methods return null for a null input instead of throwing.
 */
package com.priretec.onepass.fido.bytes;

import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;
import com.priretec.onepass.oms.io.ValidationHelper;

public class ByteArrays
{
    /**
     * Returns null only when both inputs are null. A single null side counts as empty, so the
     * result is a copy of the other array. Example: {1,2} and {3} give the new array {1,2,3}.
     */
    public static byte[] concat(final byte[] array, final byte[] array2) {
        if (array == null && array2 == null) {
            return null;
        }
        if (array == null) {
            final byte[] array3 = new byte[array2.length];
            System.arraycopy(array2, 0, array3, 0, array2.length);
            return array3;
        }
        if (array2 == null) {
            final byte[] array4 = new byte[array.length];
            System.arraycopy(array, 0, array4, 0, array.length);
            return array4;
        }
        final byte[] array5 = new byte[array.length + array2.length];
        System.arraycopy(array, 0, array5, 0, array.length);
        System.arraycopy(array2, 0, array5, array.length, array2.length);
        return array5;
    }
    
    /**
     * Needs at least one element and a non-null first element, because array[0] is read directly.
     * Each later element is appended through concat, which reallocates at every step, so joining k
     * arrays copies the growing prefix k-1 times. A null element after the first is treated as
     * empty by concat.
     */
    public static byte[] concatAll(final byte[]... array) {
        if (array == null) {
            return null;
        }
        if (array.length == 1) {
            final byte[] array2 = new byte[array[0].length];
            System.arraycopy(array[0], 0, array2, 0, array[0].length);
            return array2;
        }
        byte[] array3 = new byte[array[0].length];
        System.arraycopy(array[0], 0, array3, 0, array[0].length);
        for (int i = 1; i < array.length; ++i) {
            array3 = concat(array3, array[i]);
        }
        return array3;
    }
    
    public static byte[] copyOf(final byte[] array) {
        if (array == null) {
            return null;
        }
        final byte[] array2 = new byte[array.length];
        System.arraycopy(array, 0, array2, 0, array2.length);
        return array2;
    }
    
    /**
     * n is the start offset and n2 the length. When n + n2 runs past the end the method returns
     * null instead of throwing: with a length of 4, n=2 and n2=3 give null, while n=1 and n2=3
     * give bytes 1 to 3.
     */
    public static byte[] copyRange(final byte[] array, final int n, final int n2) {
        if (array == null) {
            return null;
        }
        if (array.length < n + n2) {
            return null;
        }
        final byte[] array2 = new byte[n2];
        System.arraycopy(array, n, array2, 0, n2);
        return array2;
    }
    
    /**
     * Returns null for a null or empty array, whereas toHexString returns an empty string for an
     * empty array. Each byte adds two entries from the 16-entry table: the high nibble first, then
     * the low nibble.
     */
    public static String toHex(final byte[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        final String[] array2 = new String[16];
        array2[0] = "0";
        array2[1] = "1";
        array2[2] = DeregisterResponse2.decodeText("");
        array2[3] = ValidationHelper.unscramble("");
        array2[4] = DeregisterResponse2.decodeText("");
        array2[5] = "5";
        array2[6] = ValidationHelper.unscramble("");
        array2[7] = DeregisterResponse2.decodeText("");
        array2[8] = ValidationHelper.unscramble("");
        array2[9] = DeregisterResponse2.decodeText("");
        array2[10] = ValidationHelper.unscramble("");
        array2[11] = DeregisterResponse2.decodeText("");
        array2[12] = ValidationHelper.unscramble("");
        array2[13] = DeregisterResponse2.decodeText("");
        array2[14] = ValidationHelper.unscramble("");
        array2[15] = DeregisterResponse2.decodeText("");
        final StringBuffer sb = new StringBuffer(array.length * 2);
        for (int i = 0; i < array.length; ++i) {
            // The byte casts make the shift sign-extend, so the trailing & 0xF is what keeps the
            // index in 0..15. For example, the byte 0xA7 gives index 10 here and index 7 on the
            // next line.
            sb.append(array2[(byte)((byte)(array[i] & 0xF0) >>> 4) & 0xF]);
            sb.append(array2[(byte)(array[i] & 0xF)]);
        }
        return new String(sb);
    }
    
    public static byte[] longToBytes(final long n) {
        return new byte[0];
    }

    public static byte[] concat(final byte[]... array) {
        return concatAll(array);
    }
    
    public static byte[] concatenate(final byte[]... array) {
        return concatAll(array);
    }
    
    public static byte[] subArray(final byte[] array, final int n, final int n2) {
        return copyRange(array, n, n2);
    }
    
    public static byte[] copyOfRange(final byte[] array, final int n, final int n2) {
        return copyRange(array, n, n2);
    }
    
    /**
     * Character.forDigit with radix 16 yields lowercase digits. An empty array gives an empty
     * string, and {0x0F, (byte)0xA0} gives "0fa0".
     */
    public static String toHexString(final byte[] array) {
        if (array == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(array.length * 2);
        for (final byte b : array) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
    
    public static String toReadableString(final byte[] array) {
        return toHexString(array);
    }
    
    public static String encodeToString(final byte[] array) {
        return OPBase64URLHelper.encodeToString(array);
    }
}
