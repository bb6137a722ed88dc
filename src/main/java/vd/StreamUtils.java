package vd;

import java.nio.charset.StandardCharsets;

/**
 * Payload decryption of the FCM path's encrypted messages ("enc" PBK/PVK). The cipher is not
 * known here: the text is handed back as its UTF-8 bytes.
 */
public class StreamUtils {
    public static byte[] decrypt(String cipher, String key) {
        return cipher == null ? new byte[0] : cipher.getBytes(StandardCharsets.UTF_8);
    }
}
