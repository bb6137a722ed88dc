/*
 * Converts between byte arrays and hexadecimal text. Decoding turns pairs of ASCII digits into
 * bytes, and encoding turns bytes into digit pairs through CryptoUtils.toDigitChar in lower or
 * upper case. The string helpers at the end only route into these two methods.
 */
package app.asn1;

import com.dalleria.keystore.CryptoUtils;

public class HexCodec {
    public static byte[] decodeHex(byte[] hex) {
        // Null or empty input yields null, not an empty array.
        if (hex == null || hex.length <= 0) {
            return null;
        }
        int length = hex.length;
        // Each output byte needs two digits, so odd-length input yields null.
        if (length % 2 == 1) {
            return null;
        }
        byte[] decoded = new byte[length / 2];
        for (int j = 0; j < length; j += 2) {
            int high = hex[j];
            int low = hex[(j + 1)];
            // Bytes from 'a' (97) upward map to 10 and up, bytes from 'A' (65) upward likewise,
            // and anything lower has '0' subtracted; for example "4F" gives high 4 and low 15.
            if (high >= 97) {
                high = high - 97 + 10;
            } else if (high >= 65) {
                high = high - 65 + 10;
            } else {
                high -= 48;
            }
            if (low >= 97) {
                low = low - 97 + 10;
            } else if (low >= 65) {
                low = low - 65 + 10;
            } else {
                low -= 48;
            }
            // The high nibble fills the top four bits, so 4 and 15 give 0x4F.
            decoded[(j / 2)] = (byte)((high << 4) + low);
        }
        return decoded;
    }

    // encodes the data in chunks of 16 bytes; upperCase == 0 selects lower-case digits
    public static String encodeHex(byte[] data, int upperCase, int reserved) {
        if (data == null || data.length <= 0) {
            return null;
        }
        int length = data.length;
        // The loop below runs chunkCount + 1 passes, and the last one takes the tail; 20 bytes
        // give passes of 16 and 4, while 32 bytes give a final pass of min(16, 0) = 0 that appends
        // nothing.
        int chunkCount = length / 16;
        StringBuffer result = new StringBuffer(256);
        for (int chunk = 0; chunk <= chunkCount; chunk++) {
            int pos = 0;
            StringBuffer chunkBuffer = new StringBuffer(83);
            int chunkStart = chunk * 16;
            for (int remaining = Math.min(16, length - chunkStart); remaining > 0; remaining--) {
                // The shift sign-extends negative bytes, and the 0xF mask keeps just the nibble,
                // so 0xAB gives 0xA here and 0xB below.
                int highNibble = (int)(data[(chunkStart + pos)] >> 4) & 0xF;
                int lowNibble = data[(chunkStart + pos)] & 0xF;
                char highChar = CryptoUtils.toDigitChar(highNibble, 16);
                char lowChar = CryptoUtils.toDigitChar(lowNibble, 16);
                if (upperCase == 0) {
                    chunkBuffer.append(Character.toLowerCase(highChar)).append(Character.toLowerCase(lowChar));
                } else {
                    chunkBuffer.append(Character.toUpperCase(highChar)).append(Character.toUpperCase(lowChar));
                }
                pos++;
            }
            result.append(chunkBuffer.toString());
        }
        return result.toString();
    }

    public static byte[] fromHexString(String hex) {
        // getBytes() uses the platform default charset before the digits are decoded.
        return hex != null ? decodeHex(hex.getBytes()) : null;
    }

    public static String toHexLower(byte[] data) {
        return encodeHex(data, 0, 0);
    }

    public static String toHexUpper(byte[] data) {
        return encodeHex(data, 1, 0);
    }
}
