/*
 * Parses a DER-encoded X.501 Name, a SEQUENCE of SETs that each wrap one attribute SEQUENCE. It
 * keeps the country, organization, organizational unit and common name values as raw bytes, then
 * joins them into one comma-separated dn. The constructor reads the outer SEQUENCE header, and
 * dRelativeDistinguishedName then calls dRdnSequence once per SET until the content length is used
 * up. nameLen records header plus consumed bytes, so a caller can step past the whole Name.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.ui.OPUIDesign;

/**
 * 인증서 명칭을 파싱하기 위해 사용되는 클래스
 * 
 * @see com.priretec.onepass.common.crypto.ks.KSDerType
 */
public class KSX501Name {
	
	/**
	 * DER Object
	 */	
	KSDer der = new KSDer();
	
	/**
	 * Name Length
	 */	
	int nameLen;
	
	/**
	 * Subject or Issuer Name (full)
	 */	
	byte dn[] = null;
	
	/**
	 * Common Name
	 */	
	byte cn[] = null;
	
	/**
	 * Organizational Unit
	 */	
	public static final int OUMAX= 10;
	/**
	 * Filled from index 0 in parse order; slots at or past ouCount stay null.
	 */
	byte ou[][] = new byte[OUMAX][];
	
	/**
	 * Organization
	 */	
	byte o[] = null;
	
	/**
	 * Country
	 */	
	byte c[] = null;
	
	/**
	 * Organizational Unit Count
	 */	
	int ouCount = 0; 
	
	/**
	 * KSX501Name Object Constructor
	 * 
	 * @param nameDer Name DER Data
	 * @param offset Offset of nameDer
	 */	
	public KSX501Name(byte []nameDer, int offset) throws KSException{
		int ret, len;
		KSDerType derType;
			
		derType = der.dSEQUENCE(nameDer, offset);
		ret = derType.ret;
		offset += ret;
		len = derType.len;
		
		setNameLen(ret + dRelativeDistinguishedName(nameDer, offset, len));
		
		encodeDn();
	}
	
	public int dRdnSequence(byte []rdnSequenceDer, int offset) throws KSException{
		int ret, len;
		int start = offset;
		KSDerType derType;
		
		// ret is the SET header length and derType.len its content length, as the constructor also
		// uses them.
		derType = der.dSET(rdnSequenceDer, offset);
		ret = derType.ret;
		offset += ret;
		// header plus content length of the SET
		len = ret + derType.len;
		
		derType = der.dSEQUENCE(rdnSequenceDer, offset);
		ret = derType.ret;
		offset += ret;
		
		// The bytes right after the attribute SEQUENCE header are matched against each known
		// attribute constant in turn.
		if(der.byteCompare(KSOid.country, 0, rdnSequenceDer, offset, KSOid.country.length) == 0){
			offset += KSOid.country.length;
			c = dRdnVal(rdnSequenceDer, offset);					
			// The 2 skips the value's tag byte and one-byte length read by dRdnVal.
			offset += c.length+2;
		}
		else if(der.byteCompare(KSOid.organizationName, 0, rdnSequenceDer, offset, KSOid.organizationName.length)==0){
			offset += KSOid.organizationName.length;
			o = dRdnVal(rdnSequenceDer, offset);					
			offset += o.length+2;
		}
		else if(der.byteCompare(KSOid.organizationalUnit, 0, rdnSequenceDer, offset, KSOid.organizationalUnit.length)==0){
			offset += KSOid.organizationalUnit.length;
			ou[ouCount] = dRdnVal(rdnSequenceDer, offset);
			offset += ou[ouCount].length+2;
			ouCount++;
			// The tenth organizational unit raises an exception after it has been stored.
			if(ouCount >= OUMAX)
				throw new KSException(OPUIDesign.xorDecode(""));
		}
		else if(der.byteCompare(KSOid.commonName, 0, rdnSequenceDer, offset, KSOid.commonName.length) == 0){
			offset += KSOid.commonName.length;
			cn = dRdnVal(rdnSequenceDer, offset);					
			offset += cn.length+2;
		}
		else
			return len;
		
		return offset-start;
	}
	
	public byte[] dRdnVal(byte []dnVal, int offset) throws KSException{
		if(offset < 0 || offset + 1 >= dnVal.length)
			throw new KSException(KSHsm.decode(""));
		
		// Only PrintableString (0x13) and UTF8String (0x0C) values are accepted.
		if(dnVal[offset] != 0x13 && dnVal[offset] != 0x0C)
			throw new KSException(KSHsm.decode(""));
		
		offset++;
		// Only short-form lengths are read; a length byte of 0x80 or more reads as negative and is
		// rejected below.
		int valLen = dnVal[offset];
		if(valLen < 0 || valLen > dnVal.length - offset - 1)
			throw new KSException(KSHsm.decode(""));
		
		byte tmp[] = new byte[valLen];
		offset++;
		System.arraycopy(dnVal, offset, tmp, 0, valLen);
		return tmp;
	}
	
	public int dRelativeDistinguishedName(byte []relativeDistinguishedNameDer, 
									int offset, int len) 
						throws KSException{
		int ret=0;
		// The do-while parses at least one SET even when len is zero, and it stops once consumed
		// bytes reach len.
		do{
			ret += dRdnSequence(relativeDistinguishedNameDer, offset+ret);
		}while(ret < len && ret >= 0);
		return ret;
	}
	
	public int getNameLen() {
		return nameLen;
	}

	public void setNameLen(int nameLen) {
		this.nameLen = nameLen;
	}
	
	/**
	 * Name Encode
	 */	
	public void encodeDn(){
		StringBuffer sb = new StringBuffer();
		sb.append(KSHsm.decode(""));
		// A missing part is appended as the text "null", because append receives a null String.
		sb.append(cn != null ? new String(cn) : null);
		sb.append(',');
		
		// Order is common name, units in parse order, organization, then country.
		for(int i=0; i<ouCount; i++){
		sb.append(OPUIDesign.xorDecode(""));
		sb.append(new String(ou[i]));
		sb.append(',');
		}
		
		sb.append(KSHsm.decode(""));
		sb.append(o != null ? new String(o) : null);
		sb.append(',');
		sb.append(OPUIDesign.xorDecode(""));
		sb.append(c != null ? new String(c) : null);
		
		dn = sb.toString().getBytes();
	}
	
	public byte[] getCn() {
		return cn;
	}

	public byte[] getO() {
		return o;
	}

	public byte[] getC() {
		return c;
	}

	public byte[] getDn() {
		return dn;
	}

	public byte[][] getOu() {
		// The returned array always has OUMAX slots, with null past the parsed count.
		return ou;
	}
}
