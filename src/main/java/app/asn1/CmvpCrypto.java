/*
 * Wraps the native KSNative routines for random bytes, hashing, HMAC and symmetric decryption.
 * Each method checks its inputs, throwing code -8002 on null or empty data or a non-positive
 * length. It then lets the native call fill a preallocated buffer, treats the returned value as
 * either an output length or an error code, and copies out exactly that many bytes. Error codes
 * become text through getErrorMessage and formatError.
 */
package app.asn1;

import com.dalleria.crypto.KSNative;
import com.dalleria.keystore.KswException;

import java.util.Arrays;

public class CmvpCrypto {
    
    /**
     * A native result of zero is accepted; only negative results are errors, and the whole array
     * is returned as filled.
     */
    public static byte[] generateRandom(int length) throws KswException {
        if (length <= 0) {
            throw new KswException(-8002);
        }
        
        byte[] random = new byte[length];
        int result = KSNative.getInstance().getRandom(random, length);
        
        if (result < 0) {
            throw new KswException(result, "generateRandom error : cmvp getRandom fail - " + formatError(result));
        }
        
        return random;
    }
    
    /**
     * Get error message from CMVP error code
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -2501:
                return "Input data is NULL";
            case -2511:
                return "Unknown mac algorithm ID";
            case -6062:
                return "Fail to CMVP SelfTest";
            case -6066:
                return "CMVP Library State in ERROR";
            case -6069:
                return "Not supported hash ID on this state";
            case -6114:
                return "Unknown symmetric algorithm ID";
            default:
                return "Not defined CMVP error code";
        }
    }
    
    /**
     * Format error message with error code
     */
    private static String formatError(int errorCode) {
        // e.g. -6062 becomes " Fail to CMVP SelfTest [-6062]"; unknown codes still carry their
        // number.
        return " " + getErrorMessage(errorCode) + " [" + errorCode + "]";
    }
    
    public static byte[] hash5(byte[] data, int hashId) throws KswException {
        if (data == null || data.length == 0) {
            throw new KswException(-8002);
        }
        
        // Fixed 1024-byte buffer: the native call returns the real digest length, and zero or
        // below is treated as failure.
        byte[] hashOutput = new byte[1024];
        int hashLen = KSNative.getInstance().hash(hashOutput, data, data.length, hashId);
        
        if (hashLen <= 0) {
            throw new KswException(hashLen, "hash error : cmvp hash fail - " + formatError(hashLen));
        }
        
        byte[] result = new byte[hashLen];
        System.arraycopy(hashOutput, 0, result, 0, hashLen);
        return result;
    }
    
    public static byte[] hmac2(byte[] data, byte[] key, int hashId) throws KswException {
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            throw new KswException(-8002);
        }
        
        // Same buffer and length handling as hash5; both data and key must be non-empty.
        byte[] macOutput = new byte[1024];
        int macLen = KSNative.getInstance().hmac(macOutput, data, data.length, key, key.length, hashId);
        
        if (macLen <= 0) {
            throw new KswException(macLen, "hmac error : cmvp hmac fail - " + formatError(macLen));
        }
        
        byte[] result = new byte[macLen];
        System.arraycopy(macOutput, 0, result, 0, macLen);
        return result;
    }
    
    public static byte[] symDecrypt(byte[] ciphertext, byte[] key, byte[] iv, 
                                   int mode, int padding, int symId) throws KswException {
        if (ciphertext == null || ciphertext.length == 0 || 
            key == null || key.length == 0 || 
            iv == null || iv.length == 0) {
            throw new KswException(-8002);
        }
        
        // Room for the ciphertext length plus 256 bytes; for a 32-byte input the buffer is 288
        // bytes, and only the returned plainLen bytes are copied out.
        byte[] plaintext = new byte[ciphertext.length + 256];
        int plainLen = KSNative.getInstance().sym_decrypt(plaintext, ciphertext, ciphertext.length,
                key, key.length, iv, iv.length, mode, padding, symId);
        
        if (plainLen <= 0) {
            throw new KswException(plainLen, "symDecrypt error : cmvp Symmetric Decrypt fail - " + formatError(plainLen));
        }
        
        byte[] result = new byte[plainLen];
        System.arraycopy(plaintext, 0, result, 0, plainLen);
        // Zeroes the working buffer so the returned copy is the only plaintext this method leaves
        // behind.
        Arrays.fill(plaintext, (byte) 0);
        
        return result;
    }
}
