package app.asn1;

import java.math.BigInteger;

/**
 * Unsigned big numbers as little-endian arrays of 32-bit words (word 0 is the least significant).
 */
public class BigNumber {
    public int[] result;

    /**
     * result = x * y over the first xLen and yLen words; returns the number of significant words
     * of the product (0 when it is zero).
     */
    public int multiply(int[] x, int xLen, int[] y, int yLen) {
        BigInteger product = toBigInteger(x, xLen).multiply(toBigInteger(y, yLen));
        // The product 2^32 has 33 bits, so 2 words; a zero product has 0 bits, which leaves result
        // empty.
        int words = (product.bitLength() + 31) / 32;
        result = new int[words];
        for (int i = 0; i < words; i++) {
            // intValue keeps the low 32 bits of each shift, so the words come out low first.
            result[i] = product.shiftRight(32 * i).intValue();
        }
        return words;
    }

    /** Copy of the words without the high zero words. */
    public int[] toWordArray(int[] words) {
        int len = words.length;
        while (len > 0 && words[len - 1] == 0) {
            len--;
        }
        int[] out = new int[len];
        System.arraycopy(words, 0, out, 0, len);
        return out;
    }

    /** Number of significant bytes in the first len words. */
    public static int wordByteLength(int[] words, int len) {
        // len must not exceed words.length.
        while (len > 0 && words[len - 1] == 0) {
            len--;
        }
        if (len == 0) {
            return 0;
        }
        int top = words[len - 1];
        // With len 2 and a top word of 0x1FF (9 bits, so 2 bytes), the length is 4 + 2 = 6.
        return (len - 1) * 4 + (32 - Integer.numberOfLeadingZeros(top) + 7) / 8;
    }

    private static BigInteger toBigInteger(int[] words, int len) {
        BigInteger value = BigInteger.ZERO;
        for (int i = len - 1; i >= 0; i--) {
            // The mask keeps words with the top bit set positive: -1 becomes 4294967295.
            value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
        }
        return value;
    }
}
