/*
 * Collects object identifiers as shared static byte-array constants. Their names cover X.509 name
 * attributes and v3 extensions, signature and key algorithms, and certificate policies grouped by
 * issuer. They also cover password-based key derivation and encryption schemes, VID fields, PKCS
 * #7 content types and a digest algorithm. The class has no methods or state, so users read these
 * arrays directly.
 */
package com.priretec.onepass.common.crypto.ks;

/**
 * final fixes only each array reference, not its contents. Every user shares the same arrays, so
 * no caller should write into them.
 */
public class KSOid {
	/**
	 * id-at-countryName
	 */
	public final static byte[] country = {};

	/**
	 * id-at-organizationName
	 */
	public final static byte[] organizationName = {};

	/**
	 * id-at-organizationalUnitName
	 */
	public final static byte[] organizationalUnit = {};

	/**
	 * id-at-commonName
	 */
	public final static byte[] commonName = {};

	/********************************************************************
	 * X.509 v3 extensions
	 ********************************************************************/

	/**
	 * id-ce-subjectPublicKeyInfo
	 */
	public final static byte[] subjectPublicKeyInfo = {};

	/**
	 * id-ce-authorityKeyIdentifier
	 */
	public final static byte[] authorityKeyIdentifier = {};

	/**
	 * id-ce-subjectKeyIdentifier
	 */
	public final static byte[] subjectKeyIdentifier = {};

	/**
	 * id-ce-keyUsage
	 */
	public final static byte[] keyUsage = {};

	/**
	 * id-ce-certificatePolicies
	 */
	public final static byte[] certificatePolicies = {};

	/**
	 * id-ce-subjectAltName
	 */
	public final static byte[] subjectAltName = {};

	/**
	 * id-ce-issuerAltName
	 */
	public final static byte[] issuerAltName = {};

	/**
	 * id-ce-cRLDistributionPoints
	 */
	public final static byte[] crlDistributionPoint = {};

	/********************************************************************
	 * Private Internet Extensions
	 ********************************************************************/

	/**
	 * id-authorityInfoAccess
	 */
	public final static byte[] authorityInfoAccess = {};

	// Signature Algorithm
	/**
	 * md5WithRSAEncryption
	 */
	public final static byte[] MD5WithRSAEncryption = {};

	/**
	 * sha-1WithRSAEncryption
	 */
	public final static byte[] SHA1WithRSAEncryption = {};

	/**
	 * sha-256WithRSAEncryption
	 */
	public final static byte[] SHA256WithRSAEncryption = {};

	/**
	 * rsaEncryption
	 */
	public final static byte[] RSAEncryption = {};

	/**
	 * Certificate policy identifiers, one constant per policy type. The issuer is named in each
	 * constant's prefix.
	 */
	public final static byte[] PolicyYessignPersonal = {};

	public final static byte[] PolicyYessignBankInsur = {};

	public final static byte[] PolicyYessignLimitedUsage = {};

	public final static byte[] PolicyYessignCreditCard = {};

	/**
	 * The constants from here down to the block's end follow the same scheme: the issuer comes
	 * first in the name, then the certificate category.
	 */
	public final static byte[] PolicySignkoreaSpecialPerson = {};

	public final static byte[] PolicySignkoreaPubPerson = {};
	public final static byte[] PolicySignkoreaPubBiz = {};
	public final static byte[] PolicySignkoreaBankInsur = {};
	public final static byte[] PolicySignkoreaCreditCard = {};
	public final static byte[] PolicySignkoreaSilverPerson = {};
	/**
	 * The last issuer group in this block, with separate business, personal, bank and credit-card
	 * policy constants.
	 */
	public final static byte[] PolicySigngatePubBiz = {};
	public final static byte[] PolicySigngatePubPerson = {};
	public final static byte[] PolicySigngateBankPerson = {};
	public final static byte[] PolicySigngateBankLow = {};
	public final static byte[] PolicySigngateCreditCard = {};

	/********************************************************************
	 * Password base Key derivation
	 ********************************************************************/
	public final static byte[] pbeWithSHA1And3KeyTDES = {};

	/**
	 * A second SEED-based scheme sits beside the TDES one above, with a separate numbered variant
	 * below it.
	 */
	public final static byte[] pbeWithSHA1AndSEED = {};

	public final static byte[] pbeWithSHA1AndSEED1 = {};

	/**
	 * id-PBKDF2
	 */
	public final static byte[] idPBKDF2 = {};

	/**
	 * id-PBES2
	 */
	public final static byte[] idPBES2 = {};

	/**
	 * VID Random
	 */
	public final static byte[] oidVidRandom = {};

	/**
	 * VID Attribute
	 */
	public final static byte[] vidAttribute = {};

	/********************************************************************
	 * PKCS #7 OID
	 ********************************************************************/

	/**
	 * pkcs7-data
	 */
	public final static byte[] pkcs7Data = {};

	/**
	 * pkcs7-signedData
	 */
	public final static byte[] pkcs7SignedData = {};

	/**
	 * pkcs7-envelopedData
	 */
	public final static byte[] pkcs7EnvelopedData = {};

	/**
	 * Digest Algorithm OID
	 */
	public final static byte[] digestAlgorithmSha1 = {};
}
