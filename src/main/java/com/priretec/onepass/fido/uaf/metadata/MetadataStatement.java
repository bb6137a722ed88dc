/*
 * Models an authenticator metadata statement as a Gson-mapped bean whose field names are the JSON
 * keys. fromJson parses it, toJson writes it without HTML escaping, and toString joins every field
 * with separator strings from Registry.decodeXor. Nested types such as Version,
 * VerificationMethodDescriptor and DisplayPNGCharacteristicsDescriptor are mapped recursively by
 * the same Gson call. The class also carries its own xorDecode helper and three helpers that
 * return their input unchanged.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.fido.uaf.protocol.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class MetadataStatement {

	private String aaid;						// Authenticator Attestation GUID: An identifier indicating the type of the authenticator.
	private String description;
	private short authenticatorVersion;			// The version of the Authenticator
	/**
	 * Array setters and getters in this class pass the same array reference in and out, without
	 * copying.
	 */
	private Version[] upv;
	private String assertionScheme;				// Assertion Scheme
	private short authenticationAlgorithm;		// Authentication Algorithm
	private short publicKeyAlgAndEncoding;		// Public Key Representation Format
	/**
	 * Primitive short fields such as these default to 0 when the JSON member is absent, which
	 * can't be told apart from an explicit 0.
	 */
	private short[] attestationTypes;
	/**
	 * Two nesting levels, each parsed by Gson as a JSON array of arrays; null if absent.
	 */
	private VerificationMethodDescriptor[][] userVerificationDetails;
	private short keyProtection;				// Key Protection Type
	private short matcherProtection;			// Matcher Protection Type
	private int attachmentHint;					// Authenticator Attachment Hint
	/**
	 * Gson maps fields, not accessors, so the JSON key is "isSecondFactorOnly" even though the
	 * setter is named setSecondFactorOnly. An absent member reads as false.
	 */
	private boolean isSecondFactorOnly;			// Is Second Factor only
	private short tcDisplay;					// Transaction Confirmation Display Type
	private String tcDisplayContentType;		// Transaction Confirmation Display MIME Content-Type
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private String[] attestationRootCertificates;
	private String icon;

	/**
	 * Returns <code>MetadataStatement</code> object from json string
	 * @param json string
	 * @return <code>MetadataStatement</code> object
	 * @throws Exception
	 */
	public static MetadataStatement fromJson(String json) throws Exception {
		// Pretty printing has no effect on parsing, and HTML escaping matters only when writing.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(json, MetadataStatement.class);
		} catch (JsonSyntaxException e) {
			// Malformed JSON becomes a plain Exception with the decoded text; a null json yields
			// null instead of an exception.
			throw new Exception(Registry.decodeXor(""));
		}
	}

	public String getDescription() {
		return description;
	}

	public short getMatcherProtection() {
		return matcherProtection;
	}

	public void setAuthenticatorVersion(short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public short getPublicKeyAlgAndEncoding() {
		return publicKeyAlgAndEncoding;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	public String getIcon() {
		return icon;
	}

	public short getKeyProtection() {
		return keyProtection;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public String getAaid() {
		return aaid;
	}

	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}


	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public void setPublicKeyAlgAndEncoding(short publicKeyAlgAndEncoding) {
		this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
	}

	public int getAttachmentHint() {
		return attachmentHint;
	}

	public String toJson() {
		Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public void setAttachmentHint(int attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public void setUpv(Version[] upv) {
		this.upv = upv;
	}

	public void setAttestationRootCertificates(String[] attestationRootCertificates) {
		this.attestationRootCertificates = attestationRootCertificates;
	}

	public void setAttestationTypes(short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public void setUserVerificationDetails(VerificationMethodDescriptor[][] userVerificationDetails) {
		this.userVerificationDetails = userVerificationDetails;
	}

	/**
	 * Reads the same field that setSecondFactorOnly writes.
	 */
	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public Version[] getUpv() {
		return upv;
	}

	public String[] getAttestationRootCertificates() {
		return attestationRootCertificates;
	}

	public short[] getAttestationTypes() {
		return attestationTypes;
	}

	public VerificationMethodDescriptor[][] getUserVerificationDetails() {
		return userVerificationDetails;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public short getTcDisplay() {
		return tcDisplay;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	// Decodes from the last character backwards, alternating the two XOR keys
	public static String xorDecode(String encText) {
		char firstKey = ('Q');
		char secondKey = ('b');

		char[] charArray = encText.toCharArray();

		int index = charArray.length - 1;

		// Checking at the top handles an empty array as well as an odd length. The last character
		// always takes firstKey 'Q', the one before it secondKey 'b', and so on. Applying the same
		// XOR twice restores the input.
		while (true) {
			if (index < 0) break;
			charArray[index] = (char)(encText.charAt(index) ^ firstKey);

			index--;
			if (index < 0) break;

			charArray[index] = (char)(encText.charAt(index) ^ secondKey);
			index--;

		}

		return new String(charArray);
	}

	@Override
	public String toString() {
		// Nested arrays go through Arrays.toString, and null fields and arrays print as "null".
		return Registry.decodeXor("") 
				+ aaid + Registry.decodeXor("") + description + Registry.decodeXor("") 
				+ authenticatorVersion + Registry.decodeXor("") + Arrays.toString(upv) + Registry.decodeXor("") 
				+ assertionScheme + Registry.decodeXor("") + authenticationAlgorithm + Registry.decodeXor("")
				+ publicKeyAlgAndEncoding + Registry.decodeXor("") + Arrays.toString(attestationTypes) + Registry.decodeXor("") 
				+ Arrays.toString(userVerificationDetails) + Registry.decodeXor("") + keyProtection + Registry.decodeXor("") 
				+ matcherProtection + Registry.decodeXor("") + attachmentHint + Registry.decodeXor("") + isSecondFactorOnly 
				+ Registry.decodeXor("")
				+ tcDisplay + Registry.decodeXor("") + tcDisplayContentType + Registry.decodeXor("") 
				+ Arrays.toString(tcDisplayPNGCharacteristics) + Registry.decodeXor("") 
				+ Arrays.toString(attestationRootCertificates) + Registry.decodeXor("") + icon + Registry.decodeXor("")
		; 
	}
    
    /**
     * decode, decodeString and decodeXor return their argument unchanged, null included.
     */
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
    
    public static String decodeXor(final String s) {
        return s;
    }
}
