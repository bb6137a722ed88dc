package util;

import android.util.Base64;

/**
 * Base64 for the AppIron Suite result (public key, token parts).
 */
public final class Base64Helper {

    private static final Base64Helper instance = new Base64Helper();

    private Base64Helper() {
    }

    public static Base64Helper getInstance() {
        return instance;
    }

    public byte[] decode(String text) {
        // DEFAULT accepts line breaks. Text that is not valid Base64 throws
        // IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }
}
