// Stand-in for the keypad SDK's CMVP crypto module (a native library loaded from the app's
// module path, not shipped): the same calls done in Java, SEED-CBC through spongycastle.
package com.quarira.transkey.cmvp;

import android.content.Context;

import com.quarira.transkey.sha.SSCrypto_SeedCBC;

import java.security.SecureRandom;

public class TransKeyCMVP {

    /** key type of SEED, as CMVP_Wrapper asks for it */
    public static final int KEY_TYPE_SEED = 2;

    private final SecureRandom random = new SecureRandom();

    public String getModulePath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** 1: the module is ready (the Java stand-in needs no library). */
    public int InitModule(String path) {
        return 1;
    }

    public byte[] GenerateSeedKey() {
        return getRandom(SSCrypto_SeedCBC.KEY_SIZE);
    }

    public byte[] getRandom(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    public byte[] encryptData(byte[] plain, int size, int keyType, byte[] key, int blockSize) {
        checkSeed(keyType, blockSize);
        return SSCrypto_SeedCBC.encrypt(key, new byte[blockSize], plain, size);
    }

    public byte[] decryptData(byte[] data, int size, int keyType, byte[] key, int blockSize) {
        checkSeed(keyType, blockSize);
        return SSCrypto_SeedCBC.decrypt(key, new byte[blockSize], data, size);
    }

    private static void checkSeed(int keyType, int blockSize) {
        if (keyType != KEY_TYPE_SEED || blockSize != SSCrypto_SeedCBC.BLOCK_SIZE) {
            throw new IllegalArgumentException("key type " + keyType + ", block size " + blockSize);
        }
    }
}
