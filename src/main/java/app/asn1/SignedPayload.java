/*
 * Splits a decrypted DER payload into a type INTEGER, a header SEQUENCE, a content OCTET STRING
 * and a digest. The constructor parses immediately, so the getters return the fields set by that
 * parse.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

/**
 * DER 인코딩된 페이로드 파서
 */
public class SignedPayload
{
	private byte[] header;
	private byte[] content;
	private byte[] digest;
	private int type;

	public SignedPayload(byte[] data) throws KswException
	{
		parse(data);
	}

	public void parse(byte[] data) throws KswException
	{
		int offset = 0;
		DerNode seq = DerCodec.parseSequence(data, offset);
		offset += seq.consumed;

		// Type
		DerNode typeTlv = DerCodec.parseInteger(data, offset);
		type = typeTlv.intValue;
		offset += typeTlv.consumed;

		// Header
		DerNode header = DerCodec.parseSequence(data, offset);
		// The size is the SEQUENCE tag and length bytes plus its content length, so offset moves
		// past the whole header.
		int headerSize = header.consumed + header.length;
		this.header = new byte[headerSize];
		System.arraycopy(data, 0, this.header, 0, headerSize);
		offset += headerSize;

		// Content
		DerNode content = DerCodec.parseOctetString(data, offset);
		this.content = content.data;

		// Digest (마지막 20바이트)
		this.digest = new byte[20];
		// The digest is not read from DER. It is the last 20 bytes of data.
		System.arraycopy(data, data.length - 20, this.digest, 0, this.digest.length);
	}

	public byte[] getContent()
	{
		return content;
	}

	public byte[] getDigest()
	{
		return digest;
	}
}
