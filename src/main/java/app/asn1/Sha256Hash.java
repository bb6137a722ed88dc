/*
 * Computes a SHA-256 digest through CmvpCrypto.hash5 with selector 3, which verify applies twice.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

import java.io.Serializable;

/**
 * SHA-256 해시
 */
public class Sha256Hash implements Serializable
{
	public byte[] digest(byte[] msg) throws KswException
	{
		return CmvpCrypto.hash5(msg, 3);
	}
}
