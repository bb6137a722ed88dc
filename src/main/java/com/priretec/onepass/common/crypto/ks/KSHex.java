/*
 * Converts between bytes and hexadecimal text. decode reads pairs of hex characters from ASCII
 * bytes. encode walks the data in 16-byte rows, writing two digits per byte in lower or upper case
 * and optionally a separator between bytes. The four encode* helpers each fix one combination of
 * those two choices.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.ui.OPUIDesign;

public class KSHex {
    public static byte[] decode(String text) {
        return decode(text.getBytes());
    }

    /**
     * Returns null for odd-length input. Each character is mapped by range: codes from 'a' upward
     * become 10 and above, codes below 'A' are read as digits, and the rest as 'A'-based letters.
     * Nothing else is validated. For example, "2c" gives 2*16 + 12 = 44.
     */
    public static byte[] decode(byte[] byteArray) {
        if (byteArray.length % 2 == 1) {
            return null;
        } else {
            byte[] result = new byte[byteArray.length / 2];

            for(int index = 0; index < byteArray.length; ++index) {
                int high = byteArray[index];
                if (high >= 97) {
                    high = high - 97 + 10;
                } else if (high < 65) {
                    high -= 48;
                } else {
                    high = high - 65 + 10;
                }

                high <<= 4;
                int low = byteArray[index + 1];
                if (low >= 97) {
                    low = low - 97 + 10;
                } else if (low < 65) {
                    low -= 48;
                } else {
                    low = low - 65 + 10;
                }

                result[index / 2] = (byte)(high + low);
                // This second increment, together with the loop's own, moves index two characters
                // per output byte.
                ++index;
            }

            return result;
        }
    }

    /**
     * caseMode 0 selects lowercase and any other value selects uppercase, while spacing 1 adds
     * separators. Rows are appended with nothing between them, so they only group the loop.
     * lastRow is length / 16, so a length that is a multiple of 16, such as 32, runs one extra row
     * that adds nothing.
     */
    public static String encode(byte[] data, int caseMode, int spacing) {
        int length = data.length;
        int lastRow = length / 16;
        StringBuffer out = new StringBuffer(256);
        int row = 0;
        int remaining;

        while(row <= lastRow) {
            StringBuffer line = new StringBuffer(83);
            int index = row * 16;

            for(remaining = Math.min(16, length - index); remaining > 0; ++index) {
                char highDigit = KSUtil.forDigit(data[index] >> 4 & 15, 16);
                char lowDigit = KSUtil.forDigit(data[index] & 15, 16);
                if (caseMode == 0) {
                    line.append(Character.toLowerCase(highDigit));
                    line.append(Character.toLowerCase(lowDigit));
                } else {
                    line.append(Character.toUpperCase(highDigit));
                    line.append(Character.toUpperCase(lowDigit));
                }

                // separator after every byte except the last of the final row
                if (spacing == 1 && (row != lastRow || remaining != 1)) {
                    line.append(OPUIDesign.xorDecode(""));
                }

                --remaining;
            }

            ++row;
            out.append(line.toString());
        }

        return out.toString();
    }

    public static String encodeLower(byte[] data) {
        return encode(data, 0, 0);
    }

    public static String encodeLowerSpace(byte[] data) {
        return encode(data, 0, 1);
    }

    public static String encodeUpper(byte[] data) {
        return encode(data, 1, 0);
    }

    public static String encodeUpperSpace(byte[] data) {
        return encode(data, 1, 1);
    }
}
