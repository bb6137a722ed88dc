/*
 * Decrypts a buffer through KSNative.TDESCBCdecrypt and returns only as many bytes as the native
 * call reports it wrote.
 */
package app.asn1;

import com.dalleria.crypto.KSNative;
import com.dalleria.keystore.KswException;

/**
 * TDES CBC 복호화
 */
public class KeypadState
{
	public byte[] decrypt(byte[] encData, byte[] pw, byte[] pesn) throws KswException
	{
		byte[] outData = new byte[encData.length];
		KSNative ks = KSNative.getInstance();
		// A negative return is an error code and is rethrown as a KswException.
		int decSize = ks.TDESCBCdecrypt(outData, encData, encData.length, pesn, pesn.length, pw, pw.length);
		if (decSize < 0)
			throw new KswException(decSize);

		byte[] origin = new byte[decSize];
		System.arraycopy(outData, 0, origin, 0, origin.length);
		return origin;
	}
}
