/*
 * Signs data with an RSA private key taken from an encrypted PKCS#8 file. The file path is the
 * given path plus a fixed suffix, and the password decrypts the key to DER form, which goes to a
 * native signer. The signer writes into a 512-byte buffer, and the first length bytes are
 * returned. A negative native result throws an Exception with the code appended to its message.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.util.OPByteUtils;

public class KSCms {
    // Decodes a string obfuscated with alternating XOR keys, working from the end.
    public static String decodeXor(final String s) {
        // Walks from the last character: it XORs with 0x68, then the one before with 0x78, and so
        // on, so the last character always uses 0x68. For length 3, indexes 2 and 0 use 0x68 and
        // index 1 uses 0x78.
        int n = s.length() - 1;
        final char[] chars = new char[s.length()];
        while (n >= 0) {
            chars[n] = (char)(s.charAt(n--) ^ 0x68);
            if (n < 0) {
                break;
            }
            chars[n] = (char)(s.charAt(n--) ^ 0x78);
        }
        return new String(chars);
    }

    public static byte[] pkcs1Sign(final byte[] data, final String path, final byte[] password, final int length, final boolean withHash) throws Exception {
        final byte[] derPrivateKey = new KSPkcs8().dEncryptedPrivateKeyInfo(KSUtil.readFile(new StringBuilder().insert(0, path).append(KSDH.decodeXor("")).toString()), password).getDerPrivateKey();
        // The 512-byte buffer bounds the signature, and length decides how many of its bytes are
        // returned.
        final byte[] signBuffer = new byte[512];
        int result;
        // withHash only selects which native entry point does the signing.
        if (withHash) {
            result = KSNative.nativePkcs1SignWithHash(signBuffer, data, data.length, derPrivateKey, derPrivateKey.length, length);
        }
        else {
            result = KSNative.nativePkcs1Sign(signBuffer, data, data.length, derPrivateKey, derPrivateKey.length, length);
        }
        if (result >= 0) {
            KSLogger.trace(KSDH.decodeXor(""));
            final byte[] signature = new byte[length];
            System.arraycopy(signBuffer, 0, signature, 0, length);
            return signature;
        }
        throw new Exception(new StringBuilder().insert(0, OPByteUtils.xorDecode("")).append(result).toString());
    }

    public static String pkcs1SignB64(final byte[] data, final String path, final byte[] password, final int length, final boolean withHash) throws Exception {
        return new String(KSBase64.encode(pkcs1Sign(data, path, password, length, withHash)));
    }

    /**
     * Same flow as pkcs1Sign, but it uses the "Other" native functions and builds the file suffix
     * with OPByteUtils.xorDecode.
     */
    public static byte[] pkcs1SignOther(final byte[] data, final String path, final byte[] password, final int length, final boolean withHash) throws Exception {
        final byte[] derPrivateKey = new KSPkcs8().dEncryptedPrivateKeyInfo(KSUtil.readFile(new StringBuilder().insert(0, path).append(OPByteUtils.xorDecode("")).toString()), password).getDerPrivateKey();
        final byte[] signBuffer = new byte[512];
        int result;
        if (withHash) {
            result = KSNative.nativePkcs1SignOtherWithHash(signBuffer, data, data.length, derPrivateKey, derPrivateKey.length, length);
        }
        else {
            result = KSNative.nativePkcs1SignOther(signBuffer, data, data.length, derPrivateKey, derPrivateKey.length, length);
        }
        if (result < 0) {
            throw new Exception(new StringBuilder().insert(0, KSDH.decodeXor("")).append(result).toString());
        }
        final byte[] signature = new byte[length];
        System.arraycopy(signBuffer, 0, signature, 0, length);
        return signature;
    }
    
    /**
     * D, decodeString and decodeValue all return their input unchanged.
     */
    public static String D(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
    
    public static String decodeValue(final String s) {
        return s;
    }
}
