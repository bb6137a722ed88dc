/*
 * Holds one registration assertion in its JSON form: a scheme name, a base64url assertion string,
 * and optional display PNG descriptors and extensions. parseAssertion decodes the assertion string
 * into a RegAssertion and keeps it in a transient field. Every getter that reads a decoded value
 * goes through that field. So parseAssertion must have returned true before any of them is called,
 * or they throw NullPointerException. fromJSON, toJSON and validate work only on the JSON fields.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.auth.assertion.RegAssertion;
import com.priretec.onepass.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class AuthenticatorRegistrationAssertion implements UAFObject {
    private final int assertionMaxSize = 4096;
    private final int highRegCounter = 1000;

    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;

    private String assertion;
    private String assertionScheme;
    private Extension[] exts;

    /**
     * Gson skips transient fields, so neither the hash nor the decoded assertion appears in toJSON
     * output or is read by fromJSON.
     */
    private transient byte[] fchHash;
    private transient RegAssertion regAssertion;

    private boolean equalBytes(byte[] first, byte[] second) {
        if (first.length != second.length) {
            return false;
        }
        for (int index = 0; index < first.length; ++index) {
            if (first[index] != second[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the decoded authenticator version as a decimal string; for example, a version of 1
     * gives "1".
     */
    public String getCounterString() {
        return String.valueOf(regAssertion.getAuthenticatorVersion());
    }

    public String getAssertion() {
        return assertion;
    }

    public String getEncodedRegData() {
        return OPBase64URLHelper.encodeUrlToString(regAssertion.getPublicKey());
    }

    public short getCounterValue() {
        return regAssertion.getSignatureAlgAndEncoding();
    }

    /**
     * Wraps the decoded certificate byte arrays in an AttestationCertificateChain and returns that
     * chain's JSON.
     */
    public String getAttestationCertChain() {
        byte[][] certs = regAssertion.getCertificates();
        AttestationCertificateChain chain = new AttestationCertificateChain(certs);
        return chain.toJson();
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public int getAuthenticatorIndex() {
        return regAssertion.getSignCounter();
    }

    /**
     * Builds a String from the decoded AAID bytes using the platform default charset.
     */
    public String getRawAssertion() {
        return new String(regAssertion.getAAID());
    }

    public short getAuthenticatorInfo() {
        return regAssertion.getStatementTag();
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    /**
     * Parses into a fresh instance and copies only the four JSON fields, so any decoded assertion
     * already held here is kept. Call parseAssertion again afterwards to decode the new assertion
     * string.
     */
    @Override
    public void fromJSON(String json) {
        AuthenticatorRegistrationAssertion parsed = Util.gson.fromJson(json, this.getClass());
        this.assertionScheme = parsed.getAssertionScheme();
        this.assertion = parsed.getAssertion();
        this.tcDisplayPNGCharacteristics = parsed.getDisplayPNGCharacteristics();
        this.exts = parsed.getExts();
    }

    public int getVersion() {
        return regAssertion.getRegCounter();
    }

    /**
     * Returns null when no descriptors are set. Otherwise it wraps the array and serialises it as
     * a bare JSON array.
     */
    public String getDisplayPNGCharacteristicsJson() {
        if (this.tcDisplayPNGCharacteristics == null) {
            return null;
        } else {
            DisplayPNGCharacteristicsDescriptors descriptors = new DisplayPNGCharacteristicsDescriptors();
            descriptors.setDisplayPNGCharacteristicsDescriptors(this.tcDisplayPNGCharacteristics);
            return descriptors.toJson();
        }
    }

    public short getFlags() {
        return regAssertion.getPublicKeyAlgAndEncoding();
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setFchHash(byte[] fchHash) {
        this.fchHash = fchHash;
    }

    public void setDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    /**
     * Base64url-decodes the assertion string and decodes the bytes into a RegAssertion. Any
     * exception, such as malformed base64 or a decoder failure, is swallowed and gives false, and
     * the previous decoded value stays in place.
     */
    public boolean parseAssertion() {
        boolean parsed = false;
        try {
            byte[] decoded = OPBase64URLHelper.decodeUrlString(assertion);
            RegAssertionDecoder decoder = new RegAssertionDecoder();
            regAssertion = decoder.decode(decoded);
            parsed = true;
        } catch (Exception e) {
        }
        return parsed;
    }

    public byte[] getSignatureBytes() {
        return regAssertion.getBioId();
    }

    public DisplayPNGCharacteristicsDescriptor[] getDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public Extension[] getExts() {
        return exts;
    }

    public byte[][] getCertificateChainBytes() {
        return regAssertion.getCertificates();
    }

    public String getEncodedSignedData() {
        return OPBase64URLHelper.encodeUrlToString(regAssertion.getKeyId());
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    /**
     * Checks assertionScheme first through setObj and its validators. It then switches setObj to
     * the assertion string, whose length is capped at assertionMaxSize, 4096.
     */
    @Override
    public void validate() throws InvalidException {
        ObjectCheck check = new ObjectCheck(this.getClass().getName());
        check.setObj(assertionScheme);
        check.validateNotNull();
        check.validateNonEmpty();
        check.validateEquals("");
        check.setObj(assertion);
        check.validateNotNull();
        check.validateNonEmpty();
        check.validateMaxLength(assertionMaxSize);
    }
}
