/*
 * Extends the envelope parser to pull decrypted content out of an envelope and to check a key file
 * against a certificate. extractContent parses an envelope, stores the SignedPayload in parsed and
 * maps any parse failure to -8501. verify depends on that stored payload: it rebuilds a small DER
 * structure from plain and the payload digest, hashes it twice and compares the leading bytes with
 * the certificate's signature digest.
 */
package app.asn1;

import com.dalleria.keystore.CryptoUtils;
import com.dalleria.keystore.KswException;
import com.dalleria.keystore.KswLog;

import java.io.IOException;
import java.util.Arrays;

/**
 * 서명 검증 클래스
 * - PKCS 전자봉투 파싱
 */
public class SignatureVerifier extends PkcsEnvelopeParser
{
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Set by extractContent on success, and verify reads its digest right after that call.
	 */
	public SignedPayload parsed;

	/**
	 * 전자봉투에서 콘텐츠 추출
	 */
	public byte[] extractContent(byte[] envelope, byte[] password) throws KswException
	{
		SignedPayload payload;
		try
		{
			payload = parseEnvelope(envelope, password);
		}
		catch(KswException e)
		{
			KswLog.d(e);
			throw new KswException(-8501);
		}

		if (payload == null)
		{
			throw new KswException(-8501);
		}

		parsed = payload;
		return payload.getContent();
	}

	/**
	 * 전자봉투 다이제스트 추출 (예외 무시)
	 */
	public byte[] tryExtractContent(byte[] envelope, byte[] password)
	{
		try
		{
			// Returns the payload digest rather than its content, and any exception yields null
			// instead of an error code.
			SignedPayload payload = parseEnvelope(envelope, password);
			return (payload == null) ? null : payload.getDigest();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 서명 검증
	 * @param signCert 인증서 파일 경로
	 * @param signKey 키 파일 경로
	 * @param signPw 비밀번호
	 * @param plain 서명 원문
	 * @return 검증 결과 (0: 성공, 음수: 오류)
	 */
	public int verify(String signCert, String signKey, byte[] signPw, byte[] plain)
	{
		int dsize = 0;
		byte[] digest;
		String signAlgo;

		try
		{
			byte[] scte = CryptoUtils.readFileBytes(signCert);
			SignedCertificate cte = new SignedCertificate(scte);
			digest = cte.getSignatureDigest();
			signAlgo = cte.getSignAlgorithm();

			// Sets the number of bytes to compare: 32 for sha256RSA and 20 for sha1RSA. Any other
			// algorithm returns -8000.
			if (signAlgo == "sha256RSA")
				dsize = 32;
			else if (signAlgo == "sha1RSA")
				dsize = 20;
			else
				return -8000;

			byte[] signMsg = CryptoUtils.readFileBytes(signKey);
			if (extractContent(signMsg, signPw) == null)
			{
				return -8501;
			}

			byte[] parsedDigest = parsed.getDigest();
			// The size counts the SEQUENCE tag and length, the PrintableString tag and length,
			// plain, the BIT STRING tag, length and unused-bits byte, then the digest. For
			// example, 5 bytes of plain and a 20-byte digest give 32, so obj[1] is 30.
			int size = 2 + 1 + 1 + plain.length + 1 + 1 +  1 + parsedDigest.length;
			byte[] obj = new byte[size];

			obj[0] = 0x30;
			obj[1] = (byte)((size - 2) & 0xff);
			obj[2] = 0x13;
			obj[3] = (byte)(plain.length & 0xff);

			int index = 4;
			System.arraycopy(plain, 0, obj, index, plain.length);
			index += plain.length;
			obj[index++] = 0x03;
			obj[index++] = (byte)((parsedDigest.length + 1) & 0xff);
			obj[index++] = 0x00;
			System.arraycopy(parsedDigest, 0, obj, index, parsedDigest.length);

			// The caller's plain array is zeroed once it has been copied into obj.
			Arrays.fill(plain,(byte)0);
			byte[] hashed = new byte[32];
			if (signAlgo == "sha256RSA")
			{
				Sha256Hash hash = new Sha256Hash();
				hashed = hash.digest(hash.digest(obj));
			}
			else if (signAlgo == "sha1RSA")
			{
				Sha1Hash hash = new Sha1Hash();
				hashed = hash.digest(hash.digest(obj));
			}
			Arrays.fill(obj,(byte)0);

			// Only the first dsize bytes are compared, and the first mismatch returns -8504.
			for (int i = 0; i < dsize; i++)
			{
				if ((hashed[i]) != digest[i])
				{
					return -8504;
				}
			}
			return 0;
		}
		catch (KswException e)
		{
			return e.code;
		}
		catch (IOException e)
		{
			return -8009;
		}
	}
}
