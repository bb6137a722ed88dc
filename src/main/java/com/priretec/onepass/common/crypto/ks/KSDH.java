/*
 * Holds one Diffie-Hellman exchange and the SEED-CBC keys derived from it. getPubkey asks native
 * code for a 128-byte public value. getK has native code write the shared secret into m128Key,
 * then fills m16Key, mIv and mMacKey through chained SHA-1. getK must run before dhSeedEncrypt or
 * dhSeedDecrypt so that those fields hold derived values.
 */
package com.priretec.onepass.common.crypto.ks;

import java.util.Arrays;

public class KSDH {
    public byte[] m128Key;
    public byte[] m16Key;
    public byte[] mIv;
    public byte[] mMacKey;

    public KSDH() {
        this.m128Key = new byte[128];
        this.m16Key = new byte[16];
        this.mIv = new byte[16];
        this.mMacKey = new byte[20];
    }

    // Decodes a string obfuscated with alternating XOR keys, working from the end.
    public static String decodeXor(final String s) {
        // Same walk as KSCms.decodeXor, with 0x70 for the last character and 0x45 for the one
        // before it.
        int n = s.length() - 1;
        final char[] chars = new char[s.length()];
        while (n >= 0) {
            chars[n] = (char)(s.charAt(n--) ^ 0x70);
            if (n < 0) {
                break;
            }
            chars[n] = (char)(s.charAt(n--) ^ 0x45);
        }
        return new String(chars);
    }

    private void deriveKeys() {
        final KSSha1 sha1 = new KSSha1();
        // Key material = SHA1(K) | SHA1(SHA1(K)) | SHA1 of that. Bytes 0-15 become the key, 16-31
        // the IV and 32-51 the MAC key, and the last 8 of the 60 bytes are not used.
        final byte[] digest = sha1.digest(this.m128Key);
        final byte[] digest2 = sha1.digest(digest);
        final byte[] digest3 = sha1.digest(digest2);
        final byte[] keyMaterial = new byte[60];
        System.arraycopy(digest, 0, keyMaterial, 0, 20);
        System.arraycopy(digest2, 0, keyMaterial, 20, 20);
        System.arraycopy(digest3, 0, keyMaterial, 40, 20);
        System.arraycopy(keyMaterial, 0, this.m16Key, 0, 16);
        System.arraycopy(keyMaterial, 16, this.mIv, 0, 16);
        System.arraycopy(keyMaterial, 32, this.mMacKey, 0, 20);
    }

    public byte[] dhSeedDecrypt(final byte[] data) {
        byte[] subarray = null;
        try {
            final byte[] decrypted = new KSSeed().CBCDecrypt(data, this.mIv, this.m16Key);
            // The last byte is taken as the padding count and that many bytes are dropped. Any
            // exception is logged and null is returned.
            final byte padLength = decrypted[decrypted.length - 1];
            if (padLength > 16) {
                KSLogger.trace(KSHsm.decode(""));
            }
            subarray = new byte[decrypted.length - padLength];
            System.arraycopy(decrypted, 0, subarray, 0, decrypted.length - padLength);
        }
        catch (Exception ex) {
            KSLogger.trace(ex.toString());
        }
        return subarray;
    }

    public byte[] dhSeedEncrypt(final byte[] data) {
        // Always adds 1 to 16 padding bytes, each holding the count; a 16-byte input gains a full
        // 16-byte block.
        final int n = 16 - data.length % 16;
        final byte[] padded = Arrays.copyOf(data, data.length + n);
        for (int i = 0; i < n; ++i) {
            padded[data.length + i] = (byte)n;
        }
        try {
            return new KSSeed().CBCEncrypt(padded, this.mIv, this.m16Key);
        }
        catch (Exception ex) {
            KSLogger.trace(ex.toString());
            return null;
        }
    }

    public byte[] getK(final byte[] peerKey) {
        // Native code fills m128Key in place, and the same array is returned after the keys are
        // derived.
        KSNative.nativeGetDHK(this.m128Key, peerKey);
        this.deriveKeys();
        return this.m128Key;
    }

    public byte[] getPubkey() {
        final byte[] pubKey = new byte[128];
        KSNative.nativeGetDHPubKey(pubKey);
        return pubKey;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
}
