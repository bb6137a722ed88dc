// Stand-in for the keypad SDK's CMVP crypto module (a native library loaded from the app's
// module path, not shipped): the same calls done in Java, SEED-CBC through spongycastle.
package com.quarira.transkey.cmvp;

import android.content.Context;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

public class TransKeyCMVP {

    /** key type of SEED, as CMVP_Wrapper asks for it */
    public static final int KEY_TYPE_SEED = 2;
    private static final int SEED_SIZE = 16;

    private final SecureRandom random = new SecureRandom();

    public String getModulePath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** 1: the module is ready (the Java stand-in needs no library). */
    public int InitModule(String path) {
        return 1;
    }

    public byte[] GenerateSeedKey() {
        return getRandom(SEED_SIZE);
    }

    public byte[] getRandom(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    public byte[] encryptData(byte[] plain, int size, int keyType, byte[] key, int blockSize) {
        return seedCbc(true, plain, size, keyType, key, blockSize);
    }

    public byte[] decryptData(byte[] data, int size, int keyType, byte[] key, int blockSize) {
        return seedCbc(false, data, size, keyType, key, blockSize);
    }

    /** SEED-CBC, zero IV, no padding, over the first size bytes. */
    private static byte[] seedCbc(boolean encrypt, byte[] data, int size, int keyType, byte[] key, int blockSize) {
        if (keyType != KEY_TYPE_SEED || blockSize != SEED_SIZE || size % SEED_SIZE != 0) {
            throw new IllegalArgumentException("key type " + keyType + ", block size " + blockSize + ", size " + size);
        }
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, SEED_SIZE), new byte[SEED_SIZE]));
        byte[] out = new byte[size];
        int n = cipher.processBytes(data, 0, size, out, 0);
        try {
            cipher.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
