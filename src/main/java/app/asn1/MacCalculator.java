/*
 * Both methods reject a null or empty message, key or IV with error -8002, then pass message, IV
 * and key to CmvpCrypto.symDecrypt with fixed mode arguments.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

/**
 * CmvpCrypto 대칭키 연산 래퍼
 */
public class MacCalculator
{
	public byte[] encrypt(byte[] msg, byte[] key, byte[] iv) throws KswException
	{
		if (msg == null || msg.length == 0) throw new KswException(-8002);
		if (key == null || key.length == 0) throw new KswException(-8002);
		if (iv == null || iv.length == 0) throw new KswException(-8002);	
		return CmvpCrypto.symDecrypt(msg, iv, key, 2, 2, 1);
	}

	public byte[] decrypt(byte[] msg, byte[] key, byte[] iv) throws KswException
	{
		if (msg == null || msg.length == 0) throw new KswException(-8002);
		if (key == null || key.length == 0) throw new KswException(-8002);
		if (iv == null || iv.length == 0) throw new KswException(-8002);	
		// Same call as encrypt except the last mode argument, which is 4 instead of 1.
		return CmvpCrypto.symDecrypt(msg, iv, key, 2, 2, 4); 
	}
}
