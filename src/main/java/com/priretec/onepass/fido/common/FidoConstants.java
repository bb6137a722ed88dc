/*
 * Holds shared numeric constants, each typed short or int, with many values repeated under
 * suffixed names, plus two static string helpers. One helper XORs every character against an
 * alternating pair of keys and the other returns its argument unchanged. Nothing here keeps state,
 * so both helpers depend only on their input.
 */
package com.priretec.onepass.fido.common;

public class FidoConstants {
    /**
     * Equal values appear under several names, such as VALUE_4 through VALUE_4_6, and some are int
     * while others are short. A caller can therefore pick the name whose type fits without a cast.
     * Any short constant must stay within -32768..32767.
     */
    public static final int VALUE_128 = 128;
    public static final short VALUE_1 = 1;
    public static final short VALUE_258 = 258;
    public static final short VALUE_15875 = 15875;
    public static final short VALUE_8 = 8;
    public static final short VALUE_4 = 4;
    public static final short VALUE_15876 = 15876;
    public static final short VALUE_260 = 260;
    public static final int VALUE_8_2 = 8;
    public static final short VALUE_1_2 = 1;
    public static final short VALUE_4_2 = 4;
    public static final short VALUE_11792 = 11792;
    public static final short VALUE_6 = 6;
    public static final int VALUE_4_3 = 4;
    public static final short VALUE_4_4 = 4;
    public static final short VALUE_11782 = 11782;
    public static final short VALUE_11789 = 11789;
    public static final short VALUE_259 = 259;
    public static final String EMPTY_STRING = "";
    public static final int VALUE_256 = 256;
    public static final short VALUE_15873 = 15873;
    public static final short VALUE_16 = 16;
    public static final short VALUE_3 = 3;
    public static final short VALUE_15880 = 15880;
    public static final int VALUE_64 = 64;
    public static final short VALUE_15890 = 15890;
    public static final int VALUE_64_2 = 64;
    public static final int VALUE_1024 = 1024;
    public static final short VALUE_1_3 = 1;
    public static final short VALUE_15874 = 15874;
    public static final int VALUE_16_2 = 16;
    public static final short VALUE_11795 = 11795;
    public static final int VALUE_8_3 = 8;
    public static final short VALUE_11786 = 11786;
    public static final int VALUE_4_5 = 4;
    public static final short VALUE_256_2 = 256;
    public static final short VALUE_11785 = 11785;
    public static final int VALUE_128_2 = 128;
    public static final short VALUE_2 = 2;
    public static final int VALUE_16_3 = 16;
    public static final int VALUE_2_2 = 2;
    public static final short VALUE_11790 = 11790;
    public static final int VALUE_256_3 = 256;
    public static final short VALUE_8_4 = 8;
    public static final short VALUE_11787 = 11787;
    public static final short VALUE_5 = 5;
    public static final short VALUE_257 = 257;
    public static final short VALUE_15889 = 15889;
    public static final int VALUE_2_3 = 2;
    public static final int VALUE_32 = 32;
    public static final short VALUE_1_4 = 1;
    public static final int VALUE_1_5 = 1;
    public static final int VALUE_512 = 512;
    public static final int VALUE_32_2 = 32;
    public static final short VALUE_2_4 = 2;
    public static final int VALUE_1_6 = 1;
    public static final short VALUE_2_5 = 2;
    public static final short VALUE_11788 = 11788;
    public static final short VALUE_11781 = 11781;
    public static final short VALUE_16_4 = 16;
    public static final short VALUE_11791 = 11791;
    public static final short VALUE_4_6 = 4;
    public static final short VALUE_15879 = 15879;
    public static final short VALUE_11796 = 11796;
    public static final short VALUE_2_6 = 2;

    // Walks the string from the end, XOR-ing characters alternately with '6' and 't'.
    public static String xorChars(String input) {
        // An empty input skips the loop and returns an empty string. Because XOR with the same key
        // undoes itself, calling xorChars twice on a string gives back the original.
        int length = input.length();
        char[] out = new char[length];
        // The last index always takes '6', so which key a position gets depends on the string's
        // length. For length 3, indices 2 and 0 take '6' and index 1 takes 't'. For length 4,
        // indices 3 and 1 take '6' and indices 2 and 0 take 't'.
        int i = length - 1;
        while (i >= 0) {
            char cIn = input.charAt(i);
            int prev = i - 1;
            out[i] = (char) (cIn ^ '6');
            // An odd length ends here after filling index 0 with '6', so the 't' step below never
            // reads index -1.
            if (prev < 0) {
                break;
            }
            // The loop steps back two places per pass because each pass fills one '6' slot and one
            // 't' slot.
            i = prev - 1;
            out[prev] = (char) (input.charAt(prev) ^ 't');
        }
        return new String(out);
    }
    
    /**
     * Returns the same reference it is given, with no transformation.
     */
    public static String decode(final String s) {
        return s;
    }
}
