/*
 * Signs a message with a stored key: the key bytes are decrypted with the password through
 * SignatureVerifier, passed with the certificate to KSNative.sign, then zeroed, and the signature
 * is trimmed to the size sign reports.
 */
package app.asn1;

import com.dalleria.crypto.KSNative;
import com.dalleria.keystore.KeyInfo;
import com.dalleria.keystore.KswException;

import lombok.SneakyThrows;

import java.util.Arrays;

/**
 * Native 암호화/서명 래퍼
 */
public class NativeCipher
{
	/**
	 * KSNative를 통한 서명 수행
	 */
	@SneakyThrows
	public static byte[] process(KeyInfo sInfo, byte[] msg, byte[] pw)
	{
		// The buffer is the message length plus 4096 bytes, and sign returns how many bytes it
		// filled.
		byte[] out = new byte[msg.length + 4096];
		byte[] nonenc = null;
		int size = 0;

		SignatureVerifier verifier = new SignatureVerifier();
		byte[] encData = sInfo.getKeyBytes();
		if (encData != null)
		{
			nonenc = verifier.extractContent(encData, pw);	// temporarily decrypt
			size = KSNative.getInstance().sign(out, msg, sInfo.getCertBytes(), nonenc);
			// Wiping before the size check clears the decrypted key even when signing fails.
			Arrays.fill(nonenc, (byte)0);
			if (size < 0)
				throw new KswException(size);
		}
		else throw new KswException(-8078);

		byte[] res = new byte[size];
		System.arraycopy(out, 0, res, 0, size);
		return res;
	}
}
