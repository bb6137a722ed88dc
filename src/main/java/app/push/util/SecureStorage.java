package app.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the push SDK's stored keys and values. It must be deterministic, because entries
 * are looked up by their encrypted key: AES in ECB mode with a random per-install key kept in the
 * app's private preferences, Base64 text out. Text that is not such a cipher text fails to
 * decrypt with an exception, which the callers turn into a plain lookup.
 */
public class SecureStorage {

    private static SecureStorage instance;

    private final SecretKeySpec key;
    private final SharedPreferences prefs;

    private SecureStorage(Context context) {
        // The application context keeps the static singleton from holding on to an activity.
        prefs = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + ".PUSH_SECURE", Context.MODE_PRIVATE);
        String stored = prefs.getString("KEY", null);
        // The key is created on first use; if the preference is lost, earlier entries can no
        // longer be decrypted.
        if (stored == null) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            stored = Base64.encodeToString(raw, Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before anything is encrypted with
            // it.
            prefs.edit().putString("KEY", stored).commit();
        }
        // 16 random bytes give an AES-128 key.
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    /**
     * Synchronised so that two threads cannot each create and store a different key.
     */
    public static synchronized SecureStorage getInstance(Context context) {
        if (instance == null) {
            instance = new SecureStorage(context);
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        // A new Cipher per call, since a Cipher object is not safe to share between threads.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the output on one line, so it can serve as a preference key.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A wrong key or non-Base64 text throws here, and callers fall back to the plain value.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * The encrypted key of encrypted FCM payloads ("PBK"). Nothing in this app stores one, so the
     * lookup fails and such payloads are forwarded as they came.
     */
    public String getStoredKey() {
        String stored = prefs.getString("MESSAGE_KEY", null);
        // Throws when no message key is stored, never returns null.
        if (stored == null) throw new IllegalStateException("no message key stored");
        return stored;
    }

    /** Reads an entry written by the older storage, which used the same encryption. */
    public String decode(String encoded) throws Exception {
        return decrypt(encoded);
    }
}
