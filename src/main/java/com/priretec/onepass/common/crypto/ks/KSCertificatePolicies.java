/*
 * DER-decodes a certificatePolicies extension value when the object is built. The constructor
 * calls dCertificatePolicies. That method walks the outer SEQUENCE and calls dPolicyInformation
 * for each entry, which reads the policy OID and any qualifiers through dPolicyQualifierInfo and
 * dQualifier. Each decoder returns the number of bytes it consumed, and the caller adds that to
 * its running offset. The byte-array fields keep only the values from the last entry decoded,
 * because each later entry overwrites them.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.util.OPByteUtils;

public class KSCertificatePolicies {
	public KSDer der = new KSDer();
	int iLen;
	byte bPolicyId[]        = null;
	byte bQualifierId[]     = null;
	byte bQualifierValue[]  = null;

	public KSCertificatePolicies(byte bSrc[]) throws KSException {
		// Stores the total bytes consumed by the whole structure, header included.
		iLen = dCertificatePolicies(bSrc, 0);
	}

	public int dCertPolicyId(byte bSrc[], int iOffset) throws KSException {
		KSDerType local_ret = der.dOBJECTIDENTIFIER(bSrc, iOffset);

		bPolicyId = new byte[local_ret.len];
		// Keeps the OID content bytes, while the returned ret is what the caller advances by to
		// pass the whole OID.
		System.arraycopy(local_ret.dest, 0, bPolicyId, 0, local_ret.len);

		return local_ret.ret;
	}

	/**
	 * CertificatePolicies ::= SEQUENCE OF PolicyInformation
	 */
	public int dCertificatePolicies(byte bSrc[], int iOffset) throws KSException {
		int iCnt = iOffset;
		String msg = null;

		KSDerType local_ret = der.dSEQUENCE(bSrc, iCnt);
		int iLen = local_ret.len;
		// For a SEQUENCE, ret is the header size and len the content size, so the offset now
		// points at the first PolicyInformation.
		iCnt += local_ret.ret;

		do {
			int iStep = dPolicyInformation(bSrc, iCnt);
			iCnt += iStep;
			// A step of zero or less would loop forever, and an offset past the end means a length
			// was inconsistent, so both abort the parse.
			if (iStep <= 0 || iCnt < 0 || iCnt > bSrc.length) {
				msg = OPByteUtils.xorDecode("");
				throw new KSException(msg);
			}
		} while (iCnt - iOffset < local_ret.ret + iLen);

		return iCnt - iOffset;
	}

	/**
	 * PolicyInformation ::= SEQUENCE {
	 * <br>      policyIdentifier   CertPolicyId,
	 * <br>      policyQualifiers   SEQUENCE SIZE (1..MAX) OF
	 * <br>                              PolicyQualifierInfo OPTIONAL }
	 */
	public int dPolicyInformation(byte bSrc[], int iOffset) throws KSException {
		int iCnt = iOffset;
		String msg = null;

		KSDerType local_ret = der.dSEQUENCE(bSrc, iCnt);
		int iLen = local_ret.len;
		iCnt += local_ret.ret;

		iCnt += dCertPolicyId(bSrc, iCnt);
		// If the OID used up the whole PolicyInformation, the optional qualifiers are absent and
		// parsing stops here.
		if (iCnt - iOffset >= local_ret.ret + iLen)
			return iCnt - iOffset;

		// Only the qualifiers SEQUENCE header is consumed; its contents are read item by item
		// below.
		KSDerType policyQualifier = der.dSEQUENCE(bSrc, iCnt);
		iCnt += policyQualifier.ret;

		do {
			int iStep = dPolicyQualifierInfo(bSrc, iCnt);
			iCnt += iStep;
			if (iStep <= 0 || iCnt < 0 || iCnt > bSrc.length) {
				msg = OPByteUtils.xorDecode("");
				throw new KSException(msg);
			}
		} while (iCnt - iOffset < policyQualifier.ret + iLen);

		return iCnt - iOffset;
	}

	/**
	 * id-qt-cps      OBJECT IDENTIFIER ::=  { id-qt 1 }
	 * <br> id-qt-unotice OBJECT IDENTIFIER ::=  { id-qt 2 }
	 */
	public int dPolicyQualifierId(byte bSrc[], int iOffset) throws KSException {
		KSDerType qualifier = der.dOBJECTIDENTIFIER(bSrc, iOffset);
		bQualifierId = new byte[qualifier.len];

		System.arraycopy(qualifier.dest, 0, bQualifierId, 0, qualifier.len);

		return qualifier.ret;
	}

	/**
	 * PolicyQualifierInfo ::= SEQUENCE {
	 * <br>      policyQualifierId  PolicyQualifierId,
	 * <br>      qualifier          ANY DEFINED BY policyQualifierId }
	 */
	public int dPolicyQualifierInfo(byte bSrc[], int iOffset) throws KSException {
		int iCnt = iOffset;

		KSDerType local_ret = der.dSEQUENCE(bSrc, iCnt);
		iCnt += local_ret.ret;

		iCnt += dPolicyQualifierId(bSrc, iCnt);
		// The qualifier starts right after the qualifier OID; no length check against this
		// SEQUENCE is done here.
		iCnt += dQualifier(bSrc, iCnt);
		
		return iCnt - iOffset;
	}

	/**
	 * qualifier        ::= CHOICE {
	 * <br>      cPSuri           CPSuri,
	 * <br>      userNotice       UserNotice }
	 */
	public int dQualifier(byte bSrc[], int iOffset) throws KSException {
		int iCnt = iOffset;
		String msg = null;

		// Checks the offset before reading the tag byte, so a truncated input raises KSException
		// rather than an array index error.
		if (iCnt < 0 || iCnt >= bSrc.length) {
			msg = KSCms.decodeXor("");
			throw new KSException(msg);
		}

		int iTag = der.cint(bSrc[iCnt]);
		// Tag 0x16 (IA5String) is a CPS URI, whose text is kept in bQualifierValue.
		if (iTag == 0x16) {
			KSDerType local_ret = der.dIA5STRING(bSrc, iCnt);

			bQualifierValue = new byte[local_ret.len];
			System.arraycopy(local_ret.dest, 0, bQualifierValue, 0, local_ret.len);
			iCnt += local_ret.ret;
		} else if (iTag == 0x30) {
			// userNotice is skipped without being parsed
			KSDerType local_ret = der.dSEQUENCE(bSrc, iCnt);
			iCnt += local_ret.ret;
			// The declared length must fit in the bytes left before it is skipped.
			if (local_ret.len < 0 || local_ret.len > bSrc.length - iCnt) {
				msg = KSCms.decodeXor("");
				throw new KSException(msg);
			}
			iCnt += local_ret.len;
		} else {
			// Any tag other than IA5String or SEQUENCE is rejected.
			msg = KSCms.decodeXor("");
			throw new KSException(msg);
		}

		return iCnt - iOffset;
	}
}
