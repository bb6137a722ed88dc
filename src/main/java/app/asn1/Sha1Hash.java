/*
 * Computes a SHA-1 digest through CmvpCrypto.hash5 with selector 2.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

/**
 * SHA-1 해시
 */
public class Sha1Hash
{
	public byte[] digest(byte[] msg) throws KswException
	{
		return CmvpCrypto.hash5(msg, 2);
	}
}
