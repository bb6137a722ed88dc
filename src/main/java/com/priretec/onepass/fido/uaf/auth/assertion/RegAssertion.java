/*
 * Builds the binary registration assertion as nested tag-length-value records, each with a 2-byte
 * tag and a 2-byte length, from fields filled in through the setters. encode() first sizes the
 * whole output through the private length helpers, which also check that required fields are
 * present and throw AuthException if not. It then allocates one buffer, writes the outer header
 * and the authData block from encodeAuthData, and appends either the self or the full attestation
 * block, chosen by attestationBasicFull. The size helpers and the writers must agree byte for
 * byte, and encode checks that they do at the end. matchesAssertion compares two instances field
 * by field.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.fido.uaf.util.TLVHelper;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.util.Arrays;

/**
 * Registration assertion whose fields are encoded as TLV structures.
 */

public class RegAssertion {

    /* The AAID of the Authenticator */
    private byte[] AAID;

    /* authData fields */
    private Short authenticatorVersion;
    /**
     * Written as one raw byte in the middle of the 7-byte version, mode and algorithms value.
     */
    private Byte authenticationMode;
    private Short signatureAlgAndEncoding;
    private Short publicKeyAlgAndEncoding;

    private byte[] finalChallenge;
    private byte[] keyId;

    /**
     * Each counter takes 4 bytes, so the two together fill the 8-byte counters TLV.
     */
    private Integer signCounter;
    private Integer regCounter;
    private byte[] publicKey;

    /* true if full basic attestation is used */
    private boolean attestationBasicFull = false;

    /**
     * Both attestation forms write the signature, so whichever length helper runs requires it.
     * validateFields does not check it.
     */
    private byte[] signature;
    /* Certificate chain for full basic attestation */
    private byte[][] certificates;

    /**
     * kRD and bioId are only stored and returned here; neither is written by encode or compared by
     * matchesAssertion. Only kRD appears in toString.
     */
    private byte[] kRD;
    private byte[] bioId;

    /* Number of bytes required for certificates TLV */
    private short getCertificatesTlvLength() throws AuthException {
        // Sums the signature TLV (signature plus a 4-byte header) and, for each certificate, a
        // 4-byte header plus its bytes. For a 70-byte signature and certificates of 500 and 400
        // bytes, that is 74 + 504 + 404 = 982.
        if (signature == null)
            throw new AuthException(OPBioAuthKeyManager.decodeString(""));
        if (certificates == null)
            throw new AuthException(AuthException.decryptString(""));

        int len = signature.length + 4;
        for (int i = 0; i < certificates.length; i++) {
            len += 4;
            // A null entry fails here rather than counting as zero bytes, because
            // encodeFullAttestation would otherwise dereference it.
            if (certificates[i] == null)
                throw new AuthException(OPBioAuthKeyManager.decodeString(""));
            len += certificates[i].length;
        }

        // The sum is held as a short, so the whole attestation block must stay within the short
        // range.
        return (short)len;
    }

    /* Total number of bytes required to store the assertion */
    private short getAssertionLength() throws AuthException {
        // Returns the content length without the outer 4-byte header. With a 161-byte authData and
        // a 70-byte signature, it is 161 + 4 + 74 + 4 = 243.
        short authDataLength = getAuthDataLength();

        // The +4 is the authData TLV's own header, which encodeAuthData writes in front of its
        // content.
        short len = (short)(authDataLength + 4);
        if (attestationBasicFull)
            len += getCertificatesTlvLength() + 4;
        else
            len += getSignatureTlvLength() + 4;

        return len;
    }

    /* Number of bytes required for AuthDataTLV Data */
    private short getAuthDataLength() throws AuthException {
        /* Validate fields */
        validateFields();

        /* Accumulate total number of bytes required for authData, each TLV header being 4 bytes */
        short authDataLength = 0;

        /* AAID (always 9 bytes) */
        authDataLength += 4 + 9;

        /* Version, mode and algorithms */
        authDataLength += 4 + 7;

        authDataLength += 4 + finalChallenge.length;

        authDataLength += 4 + keyId.length;

        /* Sign and reg counters */
        authDataLength += 4 + 8;

        authDataLength += 4 + publicKey.length;

        // Excludes the authData header. For a 32-byte challenge, 16-byte keyId and 65-byte public
        // key, it is 13 + 11 + 36 + 20 + 12 + 69 = 161.
        return authDataLength;
    }

    /* Number of bytes required for signature TLV */
    private short getSignatureTlvLength() throws AuthException {
        if (signature == null)
            throw new AuthException(OPBioAuthKeyManager.decodeString(""));

        // The signature TLV alone; encodeSelfAttestation adds the 4-byte attestation header on
        // top.
        return (short)(signature.length + 4);
    }

    /* Validates the fields of a reg assertion */
    private void validateFields() throws AuthException {
        // The AAID must be exactly 9 bytes, because getAuthDataLength counts a fixed 9 while
        // encodeAuthData writes AAID.length bytes. Any other size would make the buffer and the
        // written bytes disagree.
        if (AAID == null || AAID.length != 9)
            throw new AuthException(AuthException.decryptString(""));
        // Each required authData field that is null raises AuthException before any size is
        // computed. The signature and certificates are checked later, by the attestation length
        // helpers.
        if (authenticatorVersion == null)
            throw new AuthException(OPBioAuthKeyManager.decodeString(""));
        if (authenticationMode == null)
            throw new AuthException(AuthException.decryptString(""));
        if (signatureAlgAndEncoding == null)
            throw new AuthException(OPBioAuthKeyManager.decodeString(""));
        if (publicKeyAlgAndEncoding == null)
            throw new AuthException(AuthException.decryptString(""));
        if (finalChallenge == null)
            throw new AuthException(OPBioAuthKeyManager.decodeString(""));
        if (keyId == null)
            throw new AuthException(AuthException.decryptString(""));
        if (signCounter == null)
            throw new AuthException(OPBioAuthKeyManager.decodeString(""));
        if (regCounter == null)
            throw new AuthException(AuthException.decryptString(""));
        if (publicKey == null)
            throw new AuthException(OPBioAuthKeyManager.decodeString(""));
    }

    /**
     * Encodes the reg assertion: a 2-byte tag and 2-byte length, followed by
     * the authenticator data TLV and either the signature TLV or the full
     * attestation TLV.
     */
    public byte[] encode() throws AuthException {
        // Sizing comes first, so a missing field throws before any buffer is allocated.
        short len = getAssertionLength();

        // The +4 holds the outer tag and length; with the example above, the buffer is 243 + 4 =
        // 247 bytes.
        byte[] assertion = new byte[len + 4];
        int offset = 0;
        /* Set assertion TLV parameters */
        TLVHelper.writeShortAt((short) 15873, assertion, offset);
        TLVHelper.writeShortValue(len, assertion, offset + 2);
        offset += 4;

        /* Write authData into the assertion */
        byte[] authData = encodeAuthData();
        // authData carries its own header, so its full length, including those 4 bytes, advances
        // the offset.
        TLVHelper.writeBytes(authData, assertion, offset);
        offset += authData.length;

        /* Write either signature or attestation (self OR full) into the assertion */
        byte[] attestation;
        // Only one attestation form is written, and it must be the same one getAssertionLength
        // sized.
        if (attestationBasicFull) {
            attestation = encodeFullAttestation();
        } else {
            attestation = encodeSelfAttestation();
        }
        TLVHelper.writeBytes(attestation, assertion, offset);

        // Confirms the pieces, built by separate calls, exactly fill the buffer. In the example, 4
        // + 165 + 78 = 247.
        if (offset + attestation.length != assertion.length)
            throw new AuthException(AuthException.decryptString(""));

        return assertion;
    }

    /**
     * Writes the authenticator data TLV, which holds the following TLVs:
     *
     * <pre>
     * {@code
     *  AAID (AAID bytes),
     *  authenticatorVersion (short), authenticationMode (byte),
     *  signatureAlgAndEncoding (short), publicKeyAlgAndEncoding (short),
     *  finalChallenge (bytes),
     *  keyId (bytes),
     *  signCounter (int), regCounter (int),
     *  publicKey (bytes)
     * }
     * </pre>
     */
    public byte[] encodeAuthData() throws AuthException {
        // Calls getAuthDataLength again, so validation repeats and the method can also be called
        // on its own.
        short authDataLength = getAuthDataLength();
        byte[] encoded = new byte[authDataLength + 4];

        /* Start writing TLVs */
        int offset = 0;
        TLVHelper.writeShortAt((short) 15875, encoded, offset);
        TLVHelper.writeShortValue(authDataLength, encoded, offset + 2);
        offset += 4;

        // Each TLV below writes its tag, then its length at offset + 2, then its value at offset +
        // 4.
        TLVHelper.writeShortAt((short) 11787, encoded, offset);
        TLVHelper.writeShortValue((short) AAID.length, encoded, offset + 2);
        TLVHelper.writeBytes(AAID, encoded, offset + 4);
        offset += AAID.length + 4;

        /* Write the assertion fields */
        TLVHelper.writeShortAt((short) 11790, encoded, offset);
        // The 7 value bytes are version (2 bytes), mode (1), signature algorithm (2) and public
        // key algorithm (2), at offsets +4, +6, +7 and +9.
        TLVHelper.writeShortValue((short) 7, encoded, offset + 2);
        TLVHelper.writeShort(authenticatorVersion.shortValue(), encoded, offset + 4);
        encoded[offset + 6] = authenticationMode;
        TLVHelper.writeShort(signatureAlgAndEncoding.shortValue(), encoded, offset + 7);
        TLVHelper.writeShort(publicKeyAlgAndEncoding, encoded, offset + 9);
        // Advances by the 4-byte header plus the 7 value bytes.
        offset += 11;

        TLVHelper.writeShortAt((short) 11786, encoded, offset);
        TLVHelper.writeShortValue((short) finalChallenge.length, encoded, offset + 2);
        TLVHelper.writeBytes(finalChallenge, encoded, offset + 4);
        offset += finalChallenge.length + 4;

        TLVHelper.writeShortAt((short) 11785, encoded, offset);
        TLVHelper.writeShortValue((short) keyId.length, encoded, offset + 2);
        TLVHelper.writeBytes(keyId, encoded, offset + 4);
        offset += keyId.length + 4;

        TLVHelper.writeShortAt((short) 11789, encoded, offset);
        TLVHelper.writeShortValue((short) 8, encoded, offset + 2);
        TLVHelper.writeInt(signCounter.intValue(), encoded, offset + 4);
        TLVHelper.writeInt(regCounter, encoded, offset + 8);
        // Advances by the 4-byte header plus the two 4-byte counters.
        offset += 12;

        TLVHelper.writeShortAt((short) 11788, encoded, offset);
        TLVHelper.writeShortValue((short) publicKey.length, encoded, offset + 2);
        // The public key is the last TLV, so no offset advance is needed. In the 161-byte example,
        // it ends exactly at byte 165, the end of the buffer.
        TLVHelper.writeBytes(publicKey, encoded, offset + 4);

        return encoded;
    }

    /**
     * <pre>
     * {@code
     * Writes the following:
     *
     * 2        - surrogate attestation tag
     * 2        - the size of the entire structure
     * 2        - signature tag
     * 2        - the size of the signature
     * V        - signature
     * }
     * </pre>
     * @return a byte array that represents the encoded signature
     */
    public byte[] encodeSelfAttestation() throws AuthException {
        short length = getSignatureTlvLength();
        // The buffer is the signature TLV plus the 4-byte attestation header; a 70-byte signature
        // gives 74 + 4 = 78 bytes.
        byte[] signatureBuffer = new byte[length + 4];

        /* Attestation TLV header */
        TLVHelper.writeShortAt((short) 15880, signatureBuffer, 0);
        // The header length covers only the nested signature TLV.
        TLVHelper.writeShortValue(length, signatureBuffer, 2);

        /* SIGNATURE TLV */
        TLVHelper.writeShortAt((short) 11782, signatureBuffer, 4);
        TLVHelper.writeShortValue((short) signature.length, signatureBuffer, 6);
        TLVHelper.writeBytes(signature, signatureBuffer, 8);

        return signatureBuffer;
    }

    /**
     * <pre>
     * {@code
     * Writes the following:
     *
     * 2        - full attestation tag
     * 2        - the size of the entire structure
     * 2        - signature tag
     * 2        - the size of the signature
     * V        - signature
     *
     * The following is repeated for each entry in the certificate chain:
     * 2        - certificate tag
     * 2        - length of the certificate
     * V        - certificate
     * }
     * </pre>
     * @return a byte array that represents the encoded attestation cert chain
     */
    public byte[] encodeFullAttestation() throws AuthException {
        short length = getCertificatesTlvLength();
        // The buffer is the signature and certificate TLVs plus the 4-byte attestation header; in
        // the 982-byte example, that is 986 bytes.
        byte[] attestationBuffer = new byte[length + 4];

        /* Attestation TLV header */
        TLVHelper.writeShortAt((short) 15879, attestationBuffer, 0);
        TLVHelper.writeShortValue(length, attestationBuffer, 2);

        /* SIGNATURE TLV */
        TLVHelper.writeShortAt((short) 11782, attestationBuffer, 4);
        TLVHelper.writeShortValue((short) signature.length, attestationBuffer, 6);
        TLVHelper.writeBytes(signature, attestationBuffer, 8);
        // The first certificate starts after the 4-byte attestation header, the 4-byte signature
        // header and the signature bytes.
        int offset = signature.length + 8;

        /* Certificate TLVs */
        for (int i = 0; i < certificates.length; i++) {
            // Certificates are written in array order, each as its own TLV directly after the
            // previous one.
            TLVHelper.writeShortAt((short) 11781, attestationBuffer, offset);
            TLVHelper.writeShortValue((short) certificates[i].length, attestationBuffer, offset + 2);
            TLVHelper.writeBytes(certificates[i], attestationBuffer, offset + 4);
            offset += certificates[i].length + 4;
        }

        return attestationBuffer;
    }

    /**
     * Returns the same tag that the chosen attestation writer puts in its header: 15880 for self
     * attestation, 15879 for full.
     */
    public short getStatementTag() {
        if (!isAttestationBasicFull())
            return 15880;
        return 15879;
    }


    /* Getters/Setters */
    void setKRD(byte[] kRD) {
        this.kRD = kRD;
    }

    public byte[] getKRD() {
        return kRD;
    }

    public void setBioId(byte[] bioId) {
        this.bioId = bioId;
    }

    public byte[] getBioId() {
        return bioId;
    }

    public void setAAID(byte[] aaid) {
        AAID = aaid;
    }

    public byte[] getAAID() {
        return AAID;
    }

    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public Byte getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticatorVersion(Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setAuthenticationMode(Byte authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public Short getSignatureAlgAndEncoding() {
        return signatureAlgAndEncoding;
    }

    public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
    }

    public Short getPublicKeyAlgAndEncoding() {
        return publicKeyAlgAndEncoding;
    }

    public void setPublicKeyAlgAndEncoding(Short publicKeyAlgAndEncoding) {
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setSignCounter(Integer signCounter) {
        this.signCounter = signCounter;
    }

    public void setRegCounter(Integer regCounter) {
        this.regCounter = regCounter;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Selects which attestation block encode writes and which tag getStatementTag returns. When
     * this is true, the certificates must be set before encoding.
     */
    public void setAttestationBasicFull(boolean attestationBasicFull) {
        this.attestationBasicFull = attestationBasicFull;
    }

    public boolean isAttestationBasicFull() {
        return attestationBasicFull;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * The array is stored as given, so later changes to it or to its entries change what encode
     * writes.
     */
    public void setCertificates(byte[][] certificates) {
        this.certificates = certificates;
    }

    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public Integer getSignCounter() {
        return signCounter;
    }

    public Integer getRegCounter() {
        return regCounter;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[][] getCertificates() {
        return certificates;
    }

    /**
     * Adds the outer 4-byte header to the content length, giving the size of encode()'s output,
     * for example 243 + 4 = 247.
     */
    public short getTotalLength() throws AuthException {
        short assertionLength = getAssertionLength();
        return (short)(assertionLength + 4);
    }

    @Override
    public String toString() {
        // Lists each field with a label, using Arrays.toString for the arrays. It includes kRD but
        // not bioId.
        return new StringBuilder().append(AuthException.decryptString("")).append(Arrays.toString(AAID)).append(OPBioAuthKeyManager.decodeString("")).append(authenticatorVersion).append(AuthException.decryptString("")).append(authenticationMode).append(OPBioAuthKeyManager.decodeString("")).append(signatureAlgAndEncoding).append(AuthException.decryptString("")).append(publicKeyAlgAndEncoding).append(OPBioAuthKeyManager.decodeString("")).append(Arrays.toString(finalChallenge)).append(AuthException.decryptString("")).append(Arrays.toString(keyId)).append(OPBioAuthKeyManager.decodeString("")).append(signCounter).append(AuthException.decryptString("")).append(regCounter).append(OPBioAuthKeyManager.decodeString("")).append(Arrays.toString(publicKey)).append(AuthException.decryptString("")).append(attestationBasicFull).append(OPBioAuthKeyManager.decodeString("")).append(Arrays.toString(signature)).append(AuthException.decryptString("")).append(Arrays.toString(certificates)).append(OPBioAuthKeyManager.decodeString("")).append(Arrays.toString(kRD)).append(AuthException.decryptString("")).toString();
    }

    public boolean matchesAssertion(RegAssertion other) {
        if (other == null)
            return false;

        // Uses &= rather than returning early, so every comparison runs even after a mismatch.
        boolean compareObject = true;
        compareObject &= ByteArrayUtil.equalsBytes(AAID, other.getAAID());

        compareObject &= ByteArrayUtil.equalsShortBoxed(authenticatorVersion, other.getAuthenticatorVersion());
        compareObject &= ByteArrayUtil.equalsByteBoxed(authenticationMode, other.getAuthenticationMode());
        compareObject &= ByteArrayUtil.equalsShortBoxed(signatureAlgAndEncoding, other.getSignatureAlgAndEncoding());
        compareObject &= ByteArrayUtil.equalsShortBoxed(publicKeyAlgAndEncoding, other.getPublicKeyAlgAndEncoding());

        compareObject &= ByteArrayUtil.equalsBytes(finalChallenge, other.getFinalChallenge());
        compareObject &= ByteArrayUtil.equalsBytes(keyId, other.getKeyId());

        compareObject &= ByteArrayUtil.equalsIntegerBoxed(signCounter, other.getSignCounter());
        compareObject &= ByteArrayUtil.equalsIntegerBoxed(regCounter, other.getRegCounter());

        compareObject &= ByteArrayUtil.equalsBytes(publicKey, other.getPublicKey());

        // The attestation mode is compared too, so a self and a full assertion never match even
        // when their other fields are equal.
        compareObject &= (isAttestationBasicFull() == other.isAttestationBasicFull());
        compareObject &= ByteArrayUtil.equalsBytes(signature, other.getSignature());
        // The certificate chain is compared as a whole; kRD and bioId take no part in the match.
        compareObject &= ByteArrayUtil.equalsBytes2D(certificates, other.getCertificates());

        return compareObject;
    }
}
