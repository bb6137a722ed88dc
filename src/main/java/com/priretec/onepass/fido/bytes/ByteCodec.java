/*
 * Reads and writes little-endian 16- and 32-bit integers and raw byte runs at given offsets inside
 * byte arrays. A null array or an out-of-range offset becomes a CodedException. A small set of
 * core methods does this work, and most of the other names are one-line wrappers over them, so
 * changes to byte order or error handling belong in the core methods. Writers first build the
 * encoded bytes and then copy them into the caller's array in place. The class also holds a
 * character-XOR string routine and pass-through text methods.
 */
package com.priretec.onepass.fido.bytes;

import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteCodec
{
    public static int readInt(final byte[] array) throws CodedException {
        return readIntAt(array, 0);
    }
    
    /**
     * Goes through readShortFrom, whose error text comes from FidoConstants, while the
     * two-argument readShort goes through readShortAt.
     */
    public static short readShort(final byte[] array) throws CodedException {
        return readShortFrom(array, 0);
    }
    
    // XORs the characters with two alternating keys, walking from the last one.
    public static String decodeString(final String s) {
        // Characters are paired from the end: the last character is XORed with 0x1C and the one
        // before it with 0x42. Example with length 3: index 2 uses 0x1C, index 1 uses 0x42 and
        // index 0 uses 0x1C. Because XOR is applied with the same key at each position, running
        // the method twice returns the input.
        final int length = s.length();
        final char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            final char last = s.charAt(pos);
            final int prev = pos - 1;
            chars[pos] = (char)(last ^ 0x1C);
            // The loop breaks here for odd lengths, once the first character has taken key 0x1C.
            // For even lengths the loop ends instead when pos becomes -1 after index 0 is filled.
            if (prev < 0) {
                break;
            }
            pos = prev - 1;
            chars[prev] = (char)(s.charAt(prev) ^ 0x42);
        }
        return new String(chars);
    }
    
    /**
     * Encodes n as four little-endian bytes and copies them to offset n2. System.arraycopy checks
     * bounds before writing, so a null array or an offset with fewer than four bytes left leaves
     * the target unchanged, and the failure surfaces as CodedException.
     */
    public static void writeInt(final int n, final byte[] array, final int n2) throws CodedException {
        final byte[] intToBytes = intToBytes(n);
        try {
            System.arraycopy(intToBytes, 0, array, n2, intToBytes.length);
        }
        catch (Exception ex) {
            throw new CodedException(CustomChallengeContext.decodeString(""));
        }
    }
    
    /**
     * Works like writeInt but writes two bytes; for example, 0x1234 is written as 0x34 followed by
     * 0x12.
     */
    public static void writeShort(final short n, final byte[] array, final int n2) throws CodedException {
        final byte[] shortToBytes = shortToBytes(n);
        try {
            System.arraycopy(shortToBytes, 0, array, n2, shortToBytes.length);
        }
        catch (Exception ex) {
            throw new CodedException(FidoConstants.xorChars(""));
        }
    }
    
    /**
     * Copies the whole of array into array2 starting at offset n. A null source, a null target or
     * too little room is reported as CodedException.
     */
    public static void copyInto(final byte[] array, final byte[] array2, final int n) throws CodedException {
        try {
            System.arraycopy(array, 0, array2, n, array.length);
        }
        catch (Exception ex) {
            throw new CodedException(CustomChallengeContext.decodeString(""));
        }
    }
    
    /**
     * ByteBuffer.wrap with length 4 throws when fewer than four bytes follow n, and that is
     * rethrown as CodedException. For example, {0x01,0x00,0x00,0x00} at offset 0 reads as 1.
     */
    public static int readIntAt(final byte[] array, final int n) throws CodedException {
        int int1 = 0;
        try {
            int1 = ByteBuffer.wrap(array, n, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        catch (Exception ex) {
            throw new CodedException(FidoConstants.xorChars(""));
        }
        return int1;
    }
    
    /**
     * Returns a signed value, so {0xFF,0xFF} reads as -1. Callers that need the range 0..65535 use
     * readUnsignedShort.
     */
    public static short readShortAt(final byte[] array, final int n) throws CodedException {
        short short1 = 0;
        try {
            short1 = ByteBuffer.wrap(array, n, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        catch (Exception ex) {
            throw new CodedException(CustomChallengeContext.decodeString(""));
        }
        return short1;
    }
    
    public static void writeShortAt(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    public static short readShortOffset(final byte[] array, final int n) throws CodedException {
        short short1 = 0;
        try {
            short1 = ByteBuffer.wrap(array, n, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        catch (Exception ex) {
            throw new CodedException(CustomChallengeContext.decodeString(""));
        }
        return short1;
    }
    
    /**
     * Decodes exactly as readShortAt and readShortOffset do. Only the source of the exception
     * message differs, which here is FidoConstants.xorChars.
     */
    public static short readShortFrom(final byte[] array, final int n) throws CodedException {
        short short1 = 0;
        try {
            short1 = ByteBuffer.wrap(array, n, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
        catch (Exception ex) {
            throw new CodedException(FidoConstants.xorChars(""));
        }
        return short1;
    }
    
    public static void writeShortOffset(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    /**
     * Allocates exactly four bytes, so array() returns the whole backing array. For example, 258
     * (0x0102) gives {0x02,0x01,0x00,0x00}.
     */
    public static byte[] intToBytes(final int n) {
        final ByteBuffer wrap = ByteBuffer.allocate(4);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        wrap.putInt(n);
        return wrap.array();
    }
    
    public static byte[] shortToBytes(final short n) {
        final ByteBuffer wrap = ByteBuffer.allocate(2);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        wrap.putShort(n);
        return wrap.array();
    }
    
    /**
     * n is the source offset and n2 the length. A negative length throws CodedException, and a
     * zero length returns null rather than an empty array, even for a null source. A range past
     * the end, or a null source with a positive length, becomes a CodedException.
     */
    public static byte[] copySlice(final byte[] array, final int n, final int n2) throws CodedException {
        if (n2 < 0) {
            throw new CodedException(FidoConstants.xorChars(""));
        }
        if (n2 == 0) {
            return null;
        }
        byte[] array2 = null;
        try {
            array2 = new byte[n2];
            System.arraycopy(array, n, array2, 0, n2);
        }
        catch (Exception ex) {
            throw new CodedException(CustomChallengeContext.decodeString(""));
        }
        return array2;
    }

    public static short readShort(final byte[] array, final int n) throws CodedException {
        return readShortAt(array, n);
    }
    
    public static short readShortValue(final byte[] array, final int n) throws CodedException {
        return readShortAt(array, n);
    }
    
    public static short readTag(final byte[] array, final int n) throws CodedException {
        return readShortAt(array, n);
    }
    
    public static short readLength(final byte[] array, final int n) throws CodedException {
        return readShortAt(array, n);
    }
    
    public static short readStatus(final byte[] array, final int n) throws CodedException {
        return readShortAt(array, n);
    }
    
    /**
     * Masks the signed short into 0..65535, so the bytes {0xFF,0xFF} give 65535 instead of -1.
     */
    public static int readUnsignedShort(final byte[] array, final int n) throws CodedException {
        return readShortAt(array, n) & 0xFFFF;
    }
    
    public static int readInt(final byte[] array, final int n) throws CodedException {
        return readIntAt(array, n);
    }
    
    public static void writeTag(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    public static void writeLength(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    public static void writeStatus(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    public static void putTag(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    public static void putLength(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    public static void putShort(final short n, final byte[] array, final int n2) throws CodedException {
        writeShort(n, array, n2);
    }
    
    public static void putInt(final int n, final byte[] array, final int n2) throws CodedException {
        writeInt(n, array, n2);
    }
    
    public static void writeBytes(final byte[] array, final byte[] array2, final int n) throws CodedException {
        copyInto(array, array2, n);
    }
    
    public static void putBytes(final byte[] array, final byte[] array2, final int n) throws CodedException {
        copyInto(array, array2, n);
    }
    
    public static byte[] readBytes(final byte[] array, final int n, final int n2) throws CodedException {
        return copySlice(array, n, n2);
    }
    
    public static byte[] subBytes(final byte[] array, final int n, final int n2) throws CodedException {
        return copySlice(array, n, n2);
    }
    
    public static byte[] subArray(final byte[] array, final int n, final int n2) throws CodedException {
        return copySlice(array, n, n2);
    }
    
    public static byte[] copyRange(final byte[] array, final int n, final int n2) throws CodedException {
        return copySlice(array, n, n2);
    }
    
    public static byte[] copyBytes(final byte[] array, final int n, final int n2) throws CodedException {
        return copySlice(array, n, n2);
    }
    
    public static byte[] toBytes(final short n) {
        return shortToBytes(n);
    }
    
    public static byte[] toBytes(final int n) {
        return intToBytes(n);
    }
    
    /**
     * Returns its argument unchanged; decodeText and B do the same.
     */
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeText(final String s) {
        return s;
    }
    
    public static String B(final String s) {
        return s;
    }
}
