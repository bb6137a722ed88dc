/*
 * Builds and compares the byte encoding of an authentication assertion as nested tag-length-value
 * records. Callers fill the fields through setters. toSignatureBytes then wraps the output of
 * toAuthDataBytes together with a signature record. Both size their buffers from getAuthDataLength
 * and getTotalLength, which first run validate. Each record is a 2-byte tag, then a 2-byte length,
 * then the data, so every record adds 4 header bytes.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
* AuthAssertion
*/
public class AuthAssertion {

    /**
     * Must be exactly 9 bytes: validate rejects any other length, and the size arithmetic assumes
     * 9.
     */
    private byte[] AAID;
    private Short authenticatorVersion;
    /**
     * Mode 1 forbids trContentHash and mode 2 requires it; other mode values pass unchecked.
     */
    private Byte authenticationMode;
    private Short signatureAlgAndEncoding;
    private byte[] authnrNonce;
    private byte[] finalChallenge;
    /**
     * Not part of the encoding; toAuthDataBytes never writes it.
     */
    private byte[] bioId;
    /**
     * Optional: when null, its record is still written, with length 0.
     */
    private byte[] trContentHash;
    private byte[] keyId;
    private Integer signCounter;
    private byte[] signature;
    private byte[] signedData;

    /**
     * getAuthDataLength
     */
    private short getAuthDataLength() throws AuthException {
        // validate runs first, so the unboxing and .length reads below never meet the required
        // fields as null.
        validate();

        if (authenticationMode == 1 && trContentHash != null) {
            throw new AuthException(AAIDList.decodeString(""));
        }

        if (authenticationMode == 2 && trContentHash == null) {
            throw new AuthException(DisplayPNGCharacteristicsDescriptors.decodeString(""));
        }

        /*
         *  2 tag + 2 length + data; version, mode and algorithm share one entry
         */
        int AAID_LEN = 2 + 2 + 9;
        // AAID_LEN is 4 header bytes plus 9 data bytes, 13 in all. Version, mode and algorithm
        // share one record of 4 header bytes plus 2+1+2 data bytes; split across these three
        // values it still totals 9.
        int AUTH_VERSION_LEN = 2 + 2 + 2;
        int AUTH_MODE_LEN = 1;
        int SIGNATURE_ALG_LEN = 2;
        int NONCE_LEN = authnrNonce.length + 2 + 2;
        int FINGAL_LEN = finalChallenge.length + 2 + 2;
        int TRCONTENT_LEN = (trContentHash == null ? 0 : trContentHash.length) + 2 + 2;
        int KEYID_LEN = keyId.length + 2 + 2;
        int COUNTER_LEN = 4 + 2 + 2;

        // Example: an 8-byte nonce, a 32-byte final challenge, no trContentHash and a 32-byte
        // keyId give 13+6+1+2+12+36+4+36+8 = 118. The sum is narrowed to short, so totals over
        // 32767 wrap when cast.
        return (short) (AAID_LEN + AUTH_VERSION_LEN + AUTH_MODE_LEN + SIGNATURE_ALG_LEN +
                NONCE_LEN + FINGAL_LEN + TRCONTENT_LEN + KEYID_LEN + COUNTER_LEN);
    }

    /**
     * getTotalLength
     */
    private short getTotalLength() throws AuthException {
        /*
         *  2 length + 2 tag
         */
        short TLV_LEN = (short) (getAuthDataLength() + 4);
        // Adds the signature record: with the 118 above and a 64-byte signature, 122 + 68 = 190. A
        // null signature throws here, so toSignatureBytes fails before writing anything.
        if (signature != null) {
            TLV_LEN += (short) (signature.length + 4);
        } else {
            throw new AuthException(AAIDList.decodeString(""));
        }

        return TLV_LEN;
    }

    /**
     * validate
     */
    private void validate() throws AuthException {
        // Checks run in field order and the first failure throws, so each call reports only one
        // problem.
        if (AAID == null || AAID.length != 9) {
            throw new AuthException(DisplayPNGCharacteristicsDescriptors.decodeString(""));
        }

        if (authenticatorVersion == null) {
            throw new AuthException(AAIDList.decodeString(""));
        }

        if (authenticationMode == null) {
            throw new AuthException(DisplayPNGCharacteristicsDescriptors.decodeString(""));
        }

        if (signatureAlgAndEncoding == null) {
            throw new AuthException(AAIDList.decodeString(""));
        }

        if (authnrNonce == null) {
            throw new AuthException(DisplayPNGCharacteristicsDescriptors.decodeString(""));
        }

        if (finalChallenge == null) {
            throw new AuthException(AAIDList.decodeString(""));
        }

        if (keyId == null) {
            throw new AuthException(DisplayPNGCharacteristicsDescriptors.decodeString(""));
        }

        if (signCounter == null) {
            throw new AuthException(AAIDList.decodeString(""));
        }
    }

    /**
     * getTlvLength
     */
    public short getTlvLength() throws AuthException {
        // Adds the outer record header. In the example this gives 194, the same as the length of
        // the array toSignatureBytes returns.
        return (short) (getTotalLength() + 4);
    }

    /**
     * setAAID
     */
    public void setAAID(final byte[] AAID) {
        this.AAID = AAID;
    }

    /**
     * setSignCounter
     */
    public void setSignCounter(final Integer signCounter) {
        this.signCounter = signCounter;
    }

    /**
     * setKeyId
     */
    public void setKeyId(final byte[] keyId) {
        this.keyId = keyId;
    }

    /**
     * setSignature
     */
    public void setSignature(final byte[] signature) {
        this.signature = signature;
    }

    /**
     * setAuthenticationMode
     */
    public void setAuthenticationMode(final Byte authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    /**
     * setBioId
     */
    public void setBioId(final byte[] bioId) {
        this.bioId = bioId;
    }

    /**
     * setFinalChallenge
     */
    public void setFinalChallenge(final byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    /**
     * setAuthenticatorVersion
     */
    public void setAuthenticatorVersion(final Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    /**
     * setSignatureAlgAndEncoding
     */
    public void setSignatureAlgAndEncoding(final Short signatureAlgAndEncoding) {
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
    }

    /**
     * getAAID
     */
    public byte[] getAAID() {
        return AAID;
    }

    /**
     * getKeyId
     */
    public byte[] getKeyId() {
        return keyId;
    }

    /**
     * getBioId
     */
    public byte[] getBioId() {
        return bioId;
    }

    /**
     * getAuthenticatorVersion
     */
    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    /**
     * getSignedData
     */
    public byte[] getSignedData() {
        return signedData;
    }

    /**
     * getAuthnrNonce
     */
    public byte[] getAuthnrNonce() {
        return authnrNonce;
    }

    /**
     * getSignature
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * getAuthenticationMode
     */
    public byte getAuthenticationMode() {
        // Unboxes the Byte, so this throws NullPointerException while authenticationMode is unset.
        return authenticationMode;
    }

    /**
     * getFinalChallenge
     */
    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    /**
     * getSignCounter
     */
    public Integer getSignCounter() {
        return signCounter;
    }

    /**
     * getTrContentHash
     */
    public byte[] getTrContentHash() {
        return trContentHash;
    }

    /**
     * setTrContentHash
     */
    public void setTrContentHash(final byte[] trContentHash) {
        this.trContentHash = trContentHash;
    }

    /**
     * setAuthnrNonce
     */
    public void setAuthnrNonce(final byte[] authnrNonce) {
        this.authnrNonce = authnrNonce;
    }

    /**
     * setSignedData
     */
    void setSignedData(final byte[] signedData) {
        // Package-private: only code in this package can set signedData.
        this.signedData = signedData;
    }

    /**
     * getSignatureAlgAndEncoding
     */
    public Short getSignatureAlgAndEncoding() {
        return signatureAlgAndEncoding;
    }

    /**
     * toAuthDataBytes
     */
    public byte[] toAuthDataBytes() throws AuthException {
        // buffLen is the content length written into the outer header; the array adds 4 bytes for
        // that header itself, for example 118 + 4 = 122.
        final short buffLen = getAuthDataLength();
        final byte[] buff = new byte[buffLen + 4];

        //AuthenticatorData Tag(4)
        TLVHelper.writeShortAt((short) 0x3E04, buff, 0);
        TLVHelper.writeShortValue(buffLen, buff, 2);


        int pos = 4;
        TLVHelper.writeShortAt((short) 0x2E0B, buff, pos);
        final short AAID_len = (short) AAID.length;
        TLVHelper.writeShortValue(AAID_len, buff, pos + 2);
        // Each record's data starts at pos + 4, because its tag and length fill the first 4 bytes.
        TLVHelper.writeBytes(AAID, buff, pos + 4);

        // version(2) + mode(1) + signature algorithm(2)
        pos += 4 + AAID_len;
        TLVHelper.writeShortAt((short) 0x2E0E, buff, pos);
        // version here is the record length 5 (2 version + 1 mode + 2 algorithm), not the
        // authenticator version; pos later advances by 4 + version.
        final short version = 5;
        TLVHelper.writeShortValue(version, buff, pos + 2);
        TLVHelper.writeShort(authenticatorVersion, buff, pos + 4);
        // The mode takes a single raw byte, so the algorithm starts at pos + 7.
        buff[pos + 6] = authenticationMode;
        TLVHelper.writeShort(signatureAlgAndEncoding, buff, pos + 7);

        pos += 4 + version;
        TLVHelper.writeShortAt((short) 0x2E0F, buff, pos);
        TLVHelper.writeShortValue((short) authnrNonce.length, buff, pos + 2);
        TLVHelper.writeBytes(authnrNonce, buff, pos + 4);


        pos += 4 + authnrNonce.length;
        TLVHelper.writeShortAt((short) 0x2E0A, buff, pos);
        TLVHelper.writeShortValue((short) finalChallenge.length, buff, pos + 2);
        TLVHelper.writeBytes(finalChallenge, buff, pos + 4);

        pos += 4 + finalChallenge.length;
        TLVHelper.writeShortAt((short) 0x2E10, buff, pos);
        // A null trContentHash still gets its tag and a zero length, which matches the 4 bytes
        // getAuthDataLength counted for it.
        if (trContentHash == null) {
            TLVHelper.writeShortValue((short) 0x00, buff, pos + 2);
        } else {
            TLVHelper.writeShortValue((short) trContentHash.length, buff, pos + 2);
            TLVHelper.writeBytes(trContentHash, buff, pos + 4);
        }

        // Skips only the header when no hash was written, keeping pos in step with the bytes
        // actually written.
        pos = trContentHash == null ? pos + 4 : pos + 4 + trContentHash.length;
        TLVHelper.writeShortAt((short) 0x2E09, buff, pos);
        TLVHelper.writeShortValue((short) keyId.length, buff, pos + 2);
        TLVHelper.writeBytes(keyId, buff, pos + 4);

        pos += 4 + keyId.length;
        TLVHelper.writeShortAt((short) 0x2E0D, buff, pos);
        final short counter = 4;
        TLVHelper.writeShortValue(counter, buff, pos + 2);
        TLVHelper.writeInt(signCounter, buff, pos + 4);


        // pos points at the counter record, so the record ends at pos + 4 + 4; in the example that
        // is 114 + 8 = 122. A mismatch means the size arithmetic and the writes disagree.
        if (pos + counter + 4 != buff.length) {
            throw new AuthException(DisplayPNGCharacteristicsDescriptors.decodeString(""));
        }

        return buff;
    }

    /**
     * toSignatureBytes
     */
    public byte[] toSignatureBytes() throws AuthException {

        short _TLVLEN = getTotalLength();
        // The buffer holds the outer header plus getTotalLength bytes, and those already include
        // the header of the authenticator data.
        byte[] buff = new byte[_TLVLEN + 4];
        TLVHelper.writeShortAt((short) 0x3E02, buff, 0x00);
        TLVHelper.writeShortValue(_TLVLEN, buff, 0x02);

        // This calls getAuthDataLength, and therefore validate, a second time, so the checks run
        // twice per call.
        final byte[] authData = toAuthDataBytes();
        TLVHelper.writeBytes(authData, buff, 0x04);

        int pos = 0x04 + authData.length;

        TLVHelper.writeShortAt((short) 0x2E06, buff, pos);
        final short signatureLength = (short) signature.length;
        TLVHelper.writeShortValue(signatureLength, buff, pos + 0x02);
        TLVHelper.writeBytes(signature, buff, pos + 0x04);

        pos += signature.length + 0x04;

        // Confirms that the writes filled exactly the size getTotalLength predicted.
        if (pos != buff.length) {
            throw new AuthException(DisplayPNGCharacteristicsDescriptors.decodeString(""));
        }

        return buff;
    }

    /**
     * matches
     */
    public boolean matches(final AuthAssertion other) {
        // Returns false for null. Otherwise it compares the encoded fields in order and stops at
        // the first difference; bioId and signedData are not compared.
        if (other == null) {
            return false;
        }

        if (!ByteArrayUtil.equalsBytes(AAID, other.getAAID())) {
            return false;
        }

        if (!ByteArrayUtil.equalsByteBoxed(authenticationMode, other.getAuthenticationMode())) {
            return false;
        }

        if (!ByteArrayUtil.equalsShortBoxed(authenticatorVersion, other.getAuthenticatorVersion())) {
            return false;
        }

        if (!ByteArrayUtil.equalsBytes(authnrNonce, other.getAuthnrNonce())) {
            return false;
        }

        if (!ByteArrayUtil.equalsBytes(finalChallenge, other.getFinalChallenge())) {
            return false;
        }

        if (!ByteArrayUtil.equalsBytes(keyId, other.getKeyId())) {
            return false;
        }

        if (!ByteArrayUtil.equalsBytes(signature, other.getSignature())) {
            return false;
        }
        if (!ByteArrayUtil.equalsShortBoxed(signatureAlgAndEncoding, other.getSignatureAlgAndEncoding())) {
            return false;
        }
        if (!ByteArrayUtil.equalsIntegerBoxed(signCounter, other.getSignCounter())) {
            return false;
        }
        if (!ByteArrayUtil.equalsBytes(trContentHash, other.getTrContentHash())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Joins each field's value with label strings from the two decodeString helpers; arrays go
        // through Arrays.toString, which prints a null array as "null".
        return DisplayPNGCharacteristicsDescriptors.decodeString("")
                + Arrays.toString(AAID)
                + AAIDList.decodeString("") + authenticatorVersion
                + DisplayPNGCharacteristicsDescriptors.decodeString("") + authenticationMode
                + AAIDList.decodeString("") + signatureAlgAndEncoding
                + DisplayPNGCharacteristicsDescriptors.decodeString("")
                + Arrays.toString(authnrNonce)
                + AAIDList.decodeString("")
                + Arrays.toString(finalChallenge)
                + DisplayPNGCharacteristicsDescriptors.decodeString("")
                + Arrays.toString(trContentHash)
                + AAIDList.decodeString("")
                + Arrays.toString(keyId)
                + DisplayPNGCharacteristicsDescriptors.decodeString("") + signCounter
                + AAIDList.decodeString("") + Arrays.toString(signature)
                + DisplayPNGCharacteristicsDescriptors.decodeString("")
                + Arrays.toString(signedData)
                + AAIDList.decodeString("");
    }
}
