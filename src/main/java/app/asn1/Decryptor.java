/*
 * Delegates decryption to CmvpCrypto.hmac2 with a fixed third argument.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

public class Decryptor {
    public byte[] decrypt(byte data[], byte key[]) throws KswException {
        byte result[] = CmvpCrypto.hmac2(data, key, 0x102);
        return result;
    }
}
