/*
 * Converts a value to its lowercase digit in radix 2 to 36, and flags control characters.
 */
package com.priretec.onepass.oms.asm;

public class CharUtils {

    private static char toHexDigit(final int n, final int n2) {
        if (n >= n2 || n < 0 || n2 < 2 || n2 > 36) {
            return Character.MIN_VALUE;
        }
        char c;
        if (n < 10) {
            c = (char)(48 + n);
        }
        else {
            // Values 10 to 35 map to 'a' through 'z', so 11 gives 'b'.
            c = (char)(97 + n - 10);
        }
        return c;
    }

    private static boolean isControlChar(final char c) {
        // True for codes 0 to 31 and 127 to 159.
        return 159 >= c && (31 >= c || 127 <= c);
    }
}
