/*
 * Returns len random bytes by delegating to CmvpCrypto.generateRandom.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

/**
 * 랜덤 바이트 생성기
 */
public class RequestThread
{
	public byte[] generate(int len) throws KswException
	{
		return CmvpCrypto.generateRandom(len);
	}
}
