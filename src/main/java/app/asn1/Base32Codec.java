package app.asn1;

import android.util.Base64;

/**
 * Base64 text codec (RFC 4648 alphabet, padded) used by the PEM and text formats; decoding skips
 * line breaks and other whitespace.
 */
public class Base32Codec {
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
