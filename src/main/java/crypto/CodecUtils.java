package crypto;

/**
 * Hex text codec of the SDK's digests and signature files (FileVerifier).
 */
public final class CodecUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public CodecUtils() {
    }

    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The high nibble comes first, in lower case: byte 0xA5 gives "a5". The mask drops the
            // sign bits the shift brings in.
            out[2 * i] = HEX[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[data[i] & 0xF];
        }
        return new String(out);
    }

    /** Hex text (as bytes) to bytes: 512 characters give 256 bytes; null on bad input. */
    public static byte[] decode(byte[] hexText) {
        // Odd-length text cannot pair up into bytes.
        if (hexText == null || hexText.length % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hexText.length / 2];
        for (int i = 0; i < out.length; i++) {
            // Both letter cases are accepted. A non-hex character gives -1 and makes the whole
            // result null.
            int hi = Character.digit(hexText[2 * i], 16);
            int lo = Character.digit(hexText[2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
