/*
 * Computes an HMAC over KSSha1. The constructor feeds the key XOR 0x36 inner pad into a KSSha1
 * instance, and update streams message data into it. doFinal then hashes the key XOR 0x5C outer
 * pad followed by the 20-byte inner digest. doFinal zeroes mKey, so each instance yields one MAC.
 */
package com.priretec.onepass.common.crypto.ks;

import java.util.Arrays;

public class KSHmacSha {
    public static final int HMACSHA_MAXCBLOCK = 64;
    KSSha1 innerHash;
    public byte[] mKey;
    public int mKeyLen;

    public KSHmacSha(byte[] key) {
        this.mKey = new byte[64];
        // Keys longer than 64 bytes are cut to their first 64 bytes. Shorter keys stay zero-padded
        // in the 64-byte buffer.
        this.mKeyLen = key.length > 64 ? 64 : key.length;
        System.arraycopy(key, 0, this.mKey, 0, this.mKeyLen);
        byte[] innerPad = new byte[64];

        for(int index = 0; index < 64; ++index) {
            innerPad[index] = (byte)(this.mKey[index] ^ 54);
        }

        this.innerHash = new KSSha1();
        this.innerHash.update(innerPad, 0, 64);
    }

    public byte[] doFinal() {
        byte[] innerDigest = new byte[20];
        this.innerHash.doFinal(innerDigest, 0);
        byte[] outerPad = new byte[64];

        for(int index = 0; index < 64; ++index) {
            outerPad[index] = (byte)(this.mKey[index] ^ 92);
        }

        KSSha1 outerHash = new KSSha1();
        outerHash.update(outerPad, 0, 64);
        outerHash.update(innerDigest, 0, 20);
        byte[] result = new byte[20];
        outerHash.doFinal(result, 0);
        Arrays.fill(this.mKey, (byte)0);
        return result;
    }

    public void update(byte[] data) {
        this.innerHash.update(data, 0, data.length);
    }
}
