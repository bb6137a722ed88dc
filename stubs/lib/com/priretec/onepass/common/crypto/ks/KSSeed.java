// Stand-in for the SEED cipher of the native KS crypto library (libks, not available):
// SEED-128 in CBC mode with no padding, done by spongycastle's SEEDEngine.
package com.priretec.onepass.common.crypto.ks;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

public class KSSeed {

    private static byte[] run(boolean encrypt, byte[] in, byte[] iv, byte[] key) throws KSException {
        try {
            BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int len = cipher.processBytes(in, 0, in.length, out, 0);
            len += cipher.doFinal(out, len);
            if (len == out.length) {
                return out;
            }
            byte[] result = new byte[len];
            System.arraycopy(out, 0, result, 0, len);
            return result;
        } catch (Exception e) {
            throw new KSException(e.toString());
        }
    }

    /** SEED-CBC encryption of whole 16-byte blocks. */
    public byte[] CBCEncrypt(byte[] in, byte[] iv, byte[] key) throws KSException {
        return run(true, in, iv, key);
    }

    /** SEED-CBC decryption of whole 16-byte blocks. */
    public byte[] CBCDecrypt(byte[] in, byte[] iv, byte[] key) throws KSException {
        return run(false, in, iv, key);
    }
}
