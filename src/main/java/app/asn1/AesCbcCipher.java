package app.asn1;

import com.dalleria.keystore.KswException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC decryption without padding removal (the caller checks and strips the padding).
 */
public class AesCbcCipher {
    public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws KswException {
        // -8002 marks a missing input.
        if (data == null || iv == null || key == null) throw new KswException(-8002);
        try {
            // NoPadding: data must be a multiple of 16 bytes, or doFinal throws and the error
            // comes back as a KswException. The key must be 16, 24 or 32 bytes and the iv 16.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new KswException(e);
        }
    }
}
