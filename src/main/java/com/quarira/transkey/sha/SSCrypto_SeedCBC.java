package com.quarira.transkey.sha;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * SEED (KISA, RFC 4269) in CBC mode without padding, on spongycastle's lightweight SEEDEngine,
 * and the byte-wise XOR the keypad uses to mix device values.
 */
public class SSCrypto_SeedCBC {

    /**
     * SEED works on 128-bit blocks with a 128-bit key.
     */
    public static final int BLOCK_SIZE = 16;
    public static final int KEY_SIZE = 16;

    /** out[i] = a[i] ^ b[i] for the first len bytes. */
    public static void SEEDXor(byte[] out, byte[] a, byte[] b, int len) {
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
    }

    public static byte[] encrypt(byte[] key, byte[] iv, byte[] data, int size) {
        return process(true, key, iv, data, size);
    }

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data, int size) {
        return process(false, key, iv, data, size);
    }

    /** Runs the first size bytes (a whole number of blocks) through SEED-CBC under the first 16 key bytes. */
    private static byte[] process(boolean encrypt, byte[] key, byte[] iv, byte[] data, int size) {
        // Longer keys pass, but only their first 16 bytes are used.
        if (key == null || key.length < KEY_SIZE) {
            throw new IllegalStateException("SEED needs a " + KEY_SIZE + "-byte key");
        }
        // There is no padding: 48 bytes are three blocks, and 20 bytes are refused rather than
        // padded.
        if (size < 0 || size % BLOCK_SIZE != 0 || size > data.length) {
            throw new IllegalArgumentException("SEED-CBC works on whole " + BLOCK_SIZE + "-byte blocks: " + size);
        }
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
        // iv must hold at least 16 bytes; only the first 16 are used.
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, KEY_SIZE), iv, 0, BLOCK_SIZE));
        byte[] out = new byte[size];
        int n = cipher.processBytes(data, 0, size, out, 0);
        try {
            // With whole blocks nothing stays buffered, so doFinal adds no bytes and only resets
            // the cipher.
            cipher.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
