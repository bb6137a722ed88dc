/*
 * Turns the certificate fields inherited from KSX509 into strings or raw DER bytes for callers.
 * Name accessors pass subjectName or issuerName through the shared helpers getCn, getOu, getOrg
 * and getDn. Validity accessors pass notBefore or notAfter through getDateBefore or getDateAfter,
 * which either return the raw text or hand it to getInnerDate for reformatting. The public encode
 * field is shared state: the no-argument name accessors read it, and setEncode changes it. Every
 * accessor reads inherited fields, so each relies on the instance having been built from
 * certificate bytes.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.error.OPResultCode;

public class KSX509Util extends KSX509 {	

    public KSX509Util() {
    }
    /**
     * Passes the DER bytes to KSX509's constructor, which may throw KSException; the accessors
     * below read the fields inherited from KSX509.
     */
    public KSX509Util(byte[] certDer) throws KSException {
        super(certDer);
    }
	
	/**
	 * Encoding name that the no-argument getSubjectCn, getIssuerDn, getSubjectDn and getSubjectOu
	 * pass along; it is public, so callers can assign it directly as well as through setEncode.
	 */
	public String encode="";
	/**
	 * Decodes the CN bytes with the platform default charset through new String(byte[]).
	 */
	public String getCn(KSX501Name name, String encode) {
		String cn = new String(name.cn);
		return cn;
	}

	/**
	 * Returns the name's CN array itself, not a copy, so changes made by the caller show through
	 * the name object.
	 */
	public byte[] getCn(KSX501Name name) {
		return name.cn;
	}

	/**
	 * Chooses the form of the end of validity: 0 gives notAfter as raw text, 1 and 2 pass it to
	 * getInnerDate with different second arguments, and any other value gives an empty string.
	 */
	public String getDateAfter(int datetype) {

		String date;
		switch (datetype) {
		case 0:
			date = new String(notAfter);
			break;
		case 1:
			date = getInnerDate(new String(notAfter),CertInfo.decodeString(""));
			break;
		case 2:
			date = getInnerDate(new String(notAfter),OPResultCode.decryptString(""));
			break;
		default:
			date = "";
		}
		return date;
	}

	/**
	 * Handles notBefore the same way getDateAfter handles notAfter: 0 gives raw text, 1 and 2 go
	 * through getInnerDate, and other values give an empty string.
	 */
	public String getDateBefore(int datetype) {

		String date;
		switch (datetype) {
		case 0:
			date = new String(notBefore);
			break;
		case 1:
			date = getInnerDate(new String(notBefore),OPResultCode.decryptString(""));
			break;
		case 2:
			date = getInnerDate(new String(notBefore),CertInfo.decodeString(""));
			break;
		default:
			date = "";
		}
		return date;
	}

	/**
	 * Builds a DN string from a labelled CN segment, then each OU from index ouCount-1 down to 0,
	 * then O, then C. A delimiter follows every segment except the final C. For example, ou = {A,
	 * B} puts B before A, and ouCount 0 leaves only CN, O and C.
	 */
	public String getDn(KSX501Name name, String encode, String delimiter) {

		String dn = new String();
		// CN
		String cn;
		cn = OPResultCode.decryptString("")+getSubjectCn()+ delimiter;
		dn = dn + cn;
		for (int i = name.ouCount - 1; i >= 0; --i) {
			dn = dn + CertInfo.decodeString("")+ new String(name.ou[i])+ delimiter;
		}
		dn = dn + OPResultCode.decryptString("")+ new String(name.o) + delimiter;
		dn = dn + CertInfo.decodeString("")+ new String(name.c);
		return dn;
	}

	public String getEncode() {
		return encode;
	}

	/**
	 * Reads the first eight characters of date as four two-digit fields, year, month, day and
	 * hour, by subtracting '0' from each byte. date must therefore hold at least eight ASCII
	 * digits, or the array access throws.
	 */
	public String getInnerDate(String date, String calldate) {

		String date_inner;
		byte[] bDate = date.getBytes();
		int hour, day, month, year;

		int dateLimit[] = {};

		int int1 = bDate[0] - '0';
		int int2 = bDate[1] - '0';
		year = int1 * 10 + int2;

		int1 = bDate[2] - '0';
		int2 = bDate[3] - '0';
		month = int1 * 10 + int2;

		int1 = bDate[4] - '0';
		int2 = bDate[5] - '0';
		day = int1 * 10 + int2;

		int1 = bDate[6] - '0';
		int2 = bDate[7] - '0';
		hour = int1 * 10 + int2;

		// Applies a two-digit year window: values above 50 map into the 1900s and the rest into
		// the 2000s, so 99 gives 1999 and 50 gives 2050.
		if (year > 50) {
			year += 1900;
		} else {
			year += 2000;
		}

		// Shifts the hour forward by nine, and a result past 23 carries one day forward; for
		// example, hour 16 becomes 25, so day goes up by one. The hour itself is not part of the
		// output.
		hour += 9;
		
		if (hour > 23) {
			day++;
		}
		
		if (day > dateLimit[month - 1]) {
			month++;
		}

		// A month past 12 carries one year forward.
		if (month > 12) {
			year++;
		}
		
		// The result is the four-digit year followed by month and day, each preceded by a label
		// string chosen by whether the value is below 10.
		date_inner = new Integer(year).toString();
		if (month < 10) {
			date_inner = date_inner + CertInfo.decodeString("") + month;
		} else {
			date_inner = date_inner + OPResultCode.decryptString("") + month;
		}

		if (day < 10) {
			date_inner = date_inner + CertInfo.decodeString("") + day;
		} else {
			date_inner = date_inner + OPResultCode.decryptString("") + day;
		}
		return date_inner;
	}

	/**
	 * Returns the inherited issuer DER array itself, not a copy.
	 */
	public byte[] getIssuerDer() {
		return issuerBytes;
	}

	public String getIssuerDn() {
		// Uses the instance's encode field and a separator from CertInfo.decodeString.
		return getDn(issuerName, this.encode,CertInfo.decodeString(""));
	}

	public String getIssuerDn(String encode) {
		return getDn(issuerName, encode,CertInfo.decodeString(""));
	}
	
	public String getIssuerDn(String encode, String calldate) {
		return getDn(issuerName, calldate, encode);
	}

	public String getIssuerOrg() {
		return getOrg(issuerName);
	}

	/**
	 * Splits the first six characters of the raw notAfter text into three two-character pieces,
	 * each wrapped by label strings; notAfter must hold at least six characters, or substring
	 * throws.
	 */
	public String getNotAfter() {
		String date;
		date = getDateAfter(0);
		date = OPResultCode.decryptString("") + date.substring(0, 2) + CertInfo.decodeString("") + date.substring(2, 4)
				+ OPResultCode.decryptString("") + date.substring(4, 6) + CertInfo.decodeString("");
		return date;
	}
	
	public String getNotAfter(int datatype) {
		return getDateAfter(datatype);
	}

	/**
	 * Formats notBefore the same way getNotAfter formats notAfter, but the label strings come from
	 * the two decoders in the opposite order.
	 */
	public String getNotBefore() {
		String date;
		date = getDateBefore(0);
		date = CertInfo.decodeString("") + date.substring(0, 2) + OPResultCode.decryptString("") + date.substring(2, 4)
				+ CertInfo.decodeString("") + date.substring(4, 6) + OPResultCode.decryptString("");
	
		return date;
	}
	
	public String getNotBefore(int datatype) {
		return getDateBefore(datatype);
	}

	public String getOrg(KSX501Name name) {
		String org = new String(name.o);
		return org;
	}

	/**
	 * Appends each OU from the last index down to the first, with a leading label and calldate
	 * after it. calldate therefore acts as the separator and also follows the final OU, and
	 * ouCount 0 yields an empty string.
	 */
	public String getOu(KSX501Name name, String encode, String calldate) {
		StringBuffer ou = new StringBuffer();
		for (int i = name.ouCount - 1; i >= 0; --i) {
			ou.append(CertInfo.decodeString("")+new String(name.ou[i])
					+ calldate);
		}
		return ou.toString();
	}

	/**
	 * Wraps the raw subject public key bytes in a KSPkcs1PublicKey, whose constructor may throw
	 * KSException.
	 */
	public KSPkcs1PublicKey getPkcs1PublicKey() throws KSException {
		return new KSPkcs1PublicKey(subjectPublicKey);
	}

	/**
	 * Maps the policy identifier to a descriptive string by comparing it in turn with each known
	 * policy OID in KSOid. byteCompare returns 0 on a match, the first match wins, and an
	 * identifier matching none falls through to the final else branch.
	 */
	public String getPolicy() {
		String policy;
		KSDer der = new KSDer();
		// If extensions or its certificatePolicies is null, this line throws NullPointerException.
		byte[] sp = extensions.certificatePolicies.bPolicyId;
		
		if (der.byteCompare(sp, KSOid.PolicyYessignPersonal) == 0)
			policy = new String(CertInfo.decodeString(""));
		else if (der.byteCompare(sp, KSOid.PolicyYessignBankInsur) == 0)
			policy = new String(OPResultCode.decryptString(""));
		else if (der.byteCompare(sp, KSOid.PolicyYessignLimitedUsage) == 0)
			policy = new String(CertInfo.decodeString(""));
		else if (der.byteCompare(sp, KSOid.PolicyYessignCreditCard) == 0)
			policy = new String(OPResultCode.decryptString(""));
		else if (der.byteCompare(sp, KSOid.PolicySignkoreaSpecialPerson) == 0)
			policy = new String(CertInfo.decodeString(""));
		else if (der.byteCompare(sp, KSOid.PolicySignkoreaPubPerson) == 0)
			policy = new String(OPResultCode.decryptString(""));
		else if (der.byteCompare(sp, KSOid.PolicySignkoreaPubBiz) == 0)
			policy = new String(CertInfo.decodeString(""));
		else if (der.byteCompare(sp, KSOid.PolicySignkoreaBankInsur) == 0)
			policy = new String(OPResultCode.decryptString(""));
		else if (der.byteCompare(sp, KSOid.PolicySignkoreaCreditCard) == 0)
			policy = new String(CertInfo.decodeString(""));
		else if (der.byteCompare(sp, KSOid.PolicySignkoreaSilverPerson) == 0)
			policy = new String(OPResultCode.decryptString(""));
		else if (der.byteCompare(sp, KSOid.PolicySigngatePubBiz) == 0)
			policy = new String(CertInfo.decodeString(""));
		else if (der.byteCompare(sp, KSOid.PolicySigngatePubPerson) == 0)
			policy = new String(OPResultCode.decryptString(""));
		else if (der.byteCompare(sp, KSOid.PolicySigngateBankPerson) == 0)
			policy = new String(CertInfo.decodeString(""));
		else if (der.byteCompare(sp, KSOid.PolicySigngateBankLow) == 0)
			policy = new String(OPResultCode.decryptString(""));
		else if (der.byteCompare(sp, KSOid.PolicySigngateCreditCard) == 0)
			policy = new String(CertInfo.decodeString(""));
		else
			policy = new String(OPResultCode.decryptString(""));
		return policy;
	}

	/**
	 * Returns the policy OID bytes as lower-case, space-separated hex from KSHex.encodeLowerSpace.
	 */
	public String getPolicyCode() {
		StringBuffer policy = new StringBuffer(KSHex
				.encodeLowerSpace(extensions.certificatePolicies.bPolicyId));
		return policy.toString();
	}

	/**
	 * Passes the bytes of a date string and the raw notAfter bytes to KSUtil.diffTime and returns
	 * its count unchanged.
	 */
	public int getRemain() {
		int numDays;

		String date = CertInfo.decodeString("");
		numDays = KSUtil.diffTime(date.getBytes(), notAfter);

		return numDays;
	}

	public byte[] getSerialNumberDer() {
		return serialNumberDer;
	}

	/**
	 * Gives the serial number as hex text, while getSerialNumberInt gives the decimal form of
	 * serialNumber through string concatenation.
	 */
	public String getSerialNumberHex() {
		return KSHex.encodeLowerSpace(serialNumberByte);
	}

	public String getSerialNumberInt() {
		String serialInt = "";

		serialInt = serialInt + serialNumber;

		return new String(serialInt);
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public byte[] getSubjectAltName() {
		return extensions.subjectAltName;
	}

	public String getSubjectCn() {
		return getCn(subjectName, this.encode);
	}

	public String getSubjectCn(String encode) {
		return getCn(subjectName, encode);
	}

	/**
	 * Converts the CN bytes from UTF-8 to chars with KSUtil.utf8_2_uni, then keeps only the text
	 * before the first occurrence of a marker string; when the marker is absent, the whole name is
	 * kept.
	 */
	public String getSubjectCname() {
		byte[] utf8;
		char[] uc;
		String cname;

		utf8 = getCn(subjectName);
		uc = KSUtil.utf8_2_uni(utf8, utf8.length);

		cname = new String(uc);
		int ibeginPoint = cname.indexOf(OPResultCode.decryptString(""));
		if (ibeginPoint < 0) {
			cname = cname.substring(0);
		} else {
			cname = cname.substring(0, ibeginPoint);
		}

		return cname;
	}

	public byte[] getSubjectDer() {
		return subjectBytes;
	}
	
	public String getSubjectDn() {
		return getDn(subjectName,this.encode,CertInfo.decodeString(""));
	}
	
	/**
	 * Takes its separator from OPResultCode.decryptString, while getSubjectDn() takes its
	 * separator from CertInfo.decodeString.
	 */
	public String getSubjectDn(String encode) {
		return getDn(subjectName,encode,OPResultCode.decryptString(""));
	}
	
	public String getSubjectDn(String encode,String delimiter) {
		return getDn(subjectName, encode, delimiter);
	}
	
	public String getSubjectOrg() {
		return getOrg(subjectName);
	}

	/**
	 * Drops the final character of the getOu result. With no OUs, getOu returns an empty string,
	 * and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public String getSubjectOu() {
		String ou = getOu(subjectName, this.encode,OPResultCode.decryptString(""));
		ou = ou.substring(0, ou.length()-1);
		return ou;
	}
	
	/**
	 * Unlike getSubjectOu(), this keeps the whole getOu result, including the separator after the
	 * last OU.
	 */
	public String getSubjectOu(String encode) {
		return getOu(subjectName, encode,OPResultCode.decryptString(""));
	}
	
	public String getSubjectOu(String encode, String calldate) {
		return getOu(subjectName, encode, calldate);
	}

	public String getSubjectPublicKey() {
		StringBuffer key = new StringBuffer(KSHex.encodeLowerSpace(subjectPublicKey));
		return key.toString();
	}

	public byte[] getSubjectPublicKeyDer() {
		return subjectPublicKey;
	}

	/**
	 * Prefixes the version value with a label string and converts the result to text.
	 */
	public String getVersion() {
		return new String(OPResultCode.decryptString("") + version);
	}

	/**
	 * Copies the last 20 bytes of the subjectAltName extension into a new array. An extension
	 * shorter than 20 bytes makes System.arraycopy throw IndexOutOfBoundsException, and a null one
	 * throws NullPointerException.
	 */
	public byte[] getVidMsg() {
		byte[] NN = getSubjectAltName();
		byte[] VID = new byte[20];
		System.arraycopy(NN, NN.length - 20, VID, 0, 20);

		return VID;
	}
	
	/**
	 * Changes the encode value that later no-argument name accessors on this instance pass along.
	 */
	public void setEncode(String encode){
		this.encode = encode;
	}
}
