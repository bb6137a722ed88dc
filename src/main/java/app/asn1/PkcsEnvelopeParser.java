/*
 * Parses a DER-encoded encrypted key envelope and decrypts its content with a password.
 * parseEnvelope skips the outer SEQUENCE header and calls parseAlgorithm, which matches the
 * algorithm OID and fills the shared fields: algorithm, salt and iterations, plus iv and
 * hashAlgorithm for scheme 13. decrypt then reads the OCTET STRING that follows and hands it to
 * PkcsCipher, so the parse step must run first on the same instance. Each parse method returns the
 * number of bytes it consumed from its offset, and callers advance by adding that count.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

/**
 * PKCS 전자봉투 파싱 및 복호화
 * - PBKDF2 / BIO 등 다양한 알고리즘 지원
 */
public class PkcsEnvelopeParser
{
	// 복호화 관련 파라미터
	private int algorithm = 15;
	/**
	 * Set only by parseIv and read only in the scheme-13 branch of decrypt.
	 */
	private byte[] iv;
	private byte[] salt;
	/**
	 * This default is used only if decrypt runs before any parse call, because every branch of
	 * parseAlgorithm reaches parseSaltAndIterations.
	 */
	private int iterations = 1024;
	/**
	 * The cipher id chosen by parseIv. In the scheme-13 path it is passed to PkcsCipher in place
	 * of algorithm.
	 */
	private int hashAlgorithm;
	private int bioType;

	/**
	 * 전자봉투 데이터 복호화
	 */
	public byte[] decrypt(byte[] data, int offset, byte[] password) throws KswException
	{
		DerNode tlv = DerCodec.parseOctetString(data, offset);
		byte[] encData = tlv.data;
		byte[] ret = null;
		// Dispatches on the id set by parseAlgorithm. Ids 4, 15, 20 and 12 pass that id with salt
		// and iterations; 13 also uses the parsed IV and the cipher id from parseIv.
		switch (algorithm)
		{
			case 4:
			case 15:
			case 20:
				{
					PkcsCipher ci = new PkcsCipher();
					ci.setAlgorithmId(algorithm);
					ret = ci.decryptUnpad(encData, password, salt, iterations);
				}
				break;
			case 13:
				{
					// 별도로 파싱된 IV와 암호 알고리즘 사용
					PkcsCipher ci = new PkcsCipher(iv);
					ci.setAlgorithmId(hashAlgorithm);
					ret = ci.decryptUnpadByAlgorithm(encData, password, salt, iterations);
				}
				break;
			case 12:
				{
					PkcsCipher ci = new PkcsCipher();
					ci.setAlgorithmId(algorithm);
					ret = ci.decryptUnpad(encData, password, salt, iterations);
				}
				break;
			default:
				throw new KswException("Not supported EncryptionAlgorithm");
		}
		return ret;
	}

	/**
	 * 전자봉투 전체 파싱
	 */
	public SignedPayload parseEnvelope(byte[] data, byte[] password) throws KswException
	{
		int offset = 0;
		DerNode seq = DerCodec.parseSequence(data, offset);
		offset += seq.consumed;

		// The returned byte count leaves offset on the encrypted OCTET STRING.
		offset += parseAlgorithm(data, offset);
		byte[] plain = decrypt(data, offset, password);
		if (plain == null) return null;

		return new SignedPayload(plain);
	}

	/**
	 * 암호화 알고리즘 식별 및 파라미터 파싱
	 */
	public int parseAlgorithm(byte[] data, int offset) throws KswException
	{
		DerNode seq = DerCodec.parseSequence(data, offset);
		// consumed covers only the SEQUENCE tag and length, so base moves into the sequence
		// contents rather than past them.
		int base = offset + seq.consumed;

		DerNode oid = DerCodec.parseOid(data, base);
		byte[] oidData = oid.data;
		base += oid.consumed;

		int len = 0;

		// Each table entry is compared from its index 2 onward against the parsed OID content,
		// over the parsed length.
		if (DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltE2, 2, oidData.length) == 0)
		{
			algorithm = 20;
			len = parseSaltAndIterations(data, base);
		}
		else if (oidData.length == AsnOids.kisaOidAltB2.length - 2 && DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltB2, 2, oidData.length) == 0)
		{
			algorithm = 12;
			len = parseSaltAndIterations(data, base);
		}
		else if (DerCodec.compareRange(oidData, 0, AsnOids.pkcs5PbeOidAlt, 2, oidData.length) == 0)
		{
			algorithm = 13;
			len = parseKeyInfo(data, base);
		}
		// BIO
		else if (oidData.length == 9 && DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltU, 2, oidData.length - 1) == 0)
		{
			algorithm = 13;
			// For example, a last byte of 3 gives 3 + 25600 + 256 = 25859 (0x6503).
			bioType = (oidData[oidData.length - 1] + 25600) + 256;
			String.format("bio oid: %x", bioType);
			len = parseEncryptedContent(data, base);
		}
		else if (DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltO, 2, oidData.length) == 0)
		{
			algorithm = 4;
			len = parseSaltAndIterations(data, base);
		}
		else if (DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltP, 2, oidData.length) == 0)
		{
			algorithm = 15;
			len = parseSaltAndIterations(data, base);
		}
		else
		{
			throw new KswException("Not supported EncryptionAlgorithm");
		}
		// The result spans the SEQUENCE header, the OID and the parameters parsed by the chosen
		// branch.
		base += len;
		return base - offset;
	}

	/**
	 * IV 파싱
	 */
	public int parseIv(byte[] data, int offset) throws KswException
	{
		DerNode seq = DerCodec.parseSequence(data, offset);
		int base = offset + seq.consumed;

		DerNode oid = DerCodec.parseOid(data, base);
		byte[] oidData = oid.data;
		base += oid.consumed;

		// Maps the inner cipher OID to the PkcsCipher id that the scheme-13 path of decrypt uses.
		// An unknown OID throws.
		if (DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltC2, 2, oidData.length) == 0)
		{
			hashAlgorithm = 20;
		}
		else if (DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltO, 2, oidData.length) == 0)
		{
			hashAlgorithm = 4;
		}
		else if (DerCodec.compareRange(oidData, 0, AsnOids.kisaOidAltP, 2, oidData.length) == 0)
		{
			hashAlgorithm = 15;
		}
		else if (DerCodec.compareRange(oidData, 0, AsnOids.desOidAlt, 2, oidData.length) == 0)
		{
			hashAlgorithm = 3;
		}
		else
		{
			throw new KswException("Not supported EncryptionAlgorithm");
		}

		// The IV is the OCTET STRING that directly follows the cipher OID.
		DerNode tlv = DerCodec.parseOctetString(data, base);
		iv = tlv.data;
		base += tlv.consumed;
		return base - offset;
	}

	/**
	 * KDF 파싱
	 */
	public int parseKdf(byte[] data, int offset) throws KswException
	{
		DerNode seq = DerCodec.parseSequence(data, offset);
		int base = offset + seq.consumed;

		DerNode oid = DerCodec.parseOid(data, base);
		byte[] oidData = oid.data;
		base += oid.consumed;

		// Only this one OID is accepted, and its parameters are read as salt and iteration count.
		if (DerCodec.compareRange(oidData, 0, AsnOids.pkcs5PbeOid, 2, oidData.length) == 0)
		{
			base += parseSaltAndIterations(data, base);
		}
		else
		{
			throw new KswException("Oid is not PBKDF2");
		}
		return base - offset;
	}

	/**
	 * KeyInfo 파싱
	 */
	public int parseKeyInfo(byte[] data, int offset) throws KswException
	{
		DerNode seq = DerCodec.parseSequence(data, offset);
		int base = offset + seq.consumed;

		// The KDF parameters must precede the cipher and IV sequence, because parseIv starts where
		// parseKdf stopped.
		base += parseKdf(data, base);
		base += parseIv(data, base);

		return base - offset;
	}

	/**
	 * Salt 및 Iterations 파싱
	 */
	public int parseSaltAndIterations(byte[] data, int offset) throws KswException
	{
		DerNode seq = DerCodec.parseSequence(data, offset);
		int base = offset + seq.consumed;
		// expect marks the end of the sequence contents and is used to detect an optional third
		// INTEGER.
		int expect = base + seq.length;

		DerNode tlv = DerCodec.parseOctetString(data, base);
		salt = tlv.data;
		base += tlv.consumed;

		tlv = DerCodec.parseInteger(data, base);
		iterations = tlv.intValue;
		base += tlv.consumed;

		// A trailing INTEGER is read only to skip its bytes. For example, with an 8-byte salt (10
		// bytes of TLV) and iterations 2048 (4 bytes), a seq.length of 14 leaves expect equal to
		// base and skips this read.
		if (expect > base)
		{
			tlv = DerCodec.parseInteger(data, base);
			base += tlv.consumed;
		}
		return base - offset;
	}

	/**
	 * BIO 암호화된 컨텐츠 파싱
	 */
	public int parseEncryptedContent(byte[] data, int offset) throws KswException
	{
		DerNode seq = DerCodec.parseSequence(data, offset);
		int base = offset + seq.consumed;

		// Key info comes first, followed by a UTF8String that is skipped without being kept.
		base += parseKeyInfo(data, base);
		DerNode tlv = DerCodec.parseUtf8String(data, base);
		base += tlv.consumed;

		return base - offset;
	}
}
