package crypto;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * RSA signature check of the SDK's fallback path: the signature is opened with the given modulus
 * and the public exponent 65537, its PKCS#1 v1.5 block (00 01 FF..FF 00 payload) is checked and
 * the payload compared with the signed data.
 */
public final class SignatureDecryptor {

    private static final BigInteger EXPONENT = BigInteger.valueOf(65537);

    /** Returns 0 when the signature holds, -1 when it does not. */
    public int verify(byte[] signature, byte[] data, byte[] modulus) throws SignatureFormatException {
        // The signature must be exactly as long as the modulus, for example 256 bytes for a
        // 2048-bit key.
        if (signature == null || modulus == null || signature.length != modulus.length) {
            throw new SignatureFormatException("signature and key differ in size");
        }
        BigInteger n = new BigInteger(1, modulus);
        BigInteger s = new BigInteger(1, signature);
        // A zero modulus, or a value not below it, cannot hold an RSA signature.
        if (n.signum() == 0 || s.compareTo(n) >= 0) {
            throw new SignatureFormatException("signature out of range");
        }
        // toByteArray drops leading zeros and may add a sign byte, so the result is right-aligned
        // into a block of modulus length.
        byte[] raw = s.modPow(EXPONENT, n).toByteArray();
        byte[] block = new byte[modulus.length];
        int copy = Math.min(raw.length, block.length);
        System.arraycopy(raw, raw.length - copy, block, block.length - copy, copy);
        if (block[0] != 0 || block[1] != 1) {
            return -1;
        }
        int i = 2;
        while (i < block.length && block[i] == (byte) 0xFF) {
            i++;
        }
        // Index 10 means at least eight FF bytes, and a 00 separator must follow them.
        if (i < 10 || i >= block.length || block[i] != 0) {
            return -1;
        }
        byte[] payload = Arrays.copyOfRange(block, i + 1, block.length);
        // The whole remaining payload must equal the data byte for byte.
        return Arrays.equals(payload, data) ? 0 : -1;
    }
}
