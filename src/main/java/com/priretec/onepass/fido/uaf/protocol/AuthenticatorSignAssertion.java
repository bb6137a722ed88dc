/*
 * Holds one authentication assertion in JSON form: a scheme name, a base64url assertion string and
 * optional extensions. parseAssertion decodes the assertion into an AuthAssertion. The getters for
 * key ID, AAID, counters, algorithm and bio ID all read that decoded value, so they need a prior
 * successful parseAssertion. The public key, algorithm, key format, hash and cached hash list are
 * stored through setters in transient fields, which Gson never writes or reads.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.onepass.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class AuthenticatorSignAssertion implements UAFObject {
    private final int assertionMaxSize = 4096;

    /**
     * This is the only scheme value validate accepts; it is compared through validateEquals.
     */
    private final String assertionSchemeName = "";

    private String assertion;
    private String assertionScheme;
    private Extension[] exts;

    private transient byte[] fchHash;
    private transient byte[] publicKey;
    private transient byte[][] cachedTRHashList;
    private transient short signAlgorithm;
    private transient short publicKeyFormat;
    /**
     * This field is not transient, so once parseAssertion has run, Gson includes the decoded
     * assertion in toJSON output.
     */
    private AuthAssertion authAssertion;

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

    private boolean containsBytes(byte[][] list, byte[] value) {
        for (int index = 0; index < list.length; ++index) {
            if (this.equalBytes(list[index], value)) {
                return true;
            }
        }
        return false;
    }

    public String getEncodedAuthData() {
        return OPBase64URLHelper.encodeUrlToString(authAssertion.getKeyId());
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public String getAssertion() {
        return assertion;
    }

    public String getCounterString() {
        return String.valueOf(authAssertion.getAuthenticatorVersion());
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public void setPublicKeyFormat(short publicKeyFormat) {
        this.publicKeyFormat = publicKeyFormat;
    }

    /**
     * Copies only the scheme, assertion and extensions from the parsed instance; the transient
     * values set through setters stay as they were.
     */
    @Override
    public void fromJSON(String json) {
        AuthenticatorSignAssertion parsed = Util.gson.fromJson(json, this.getClass());
        this.assertionScheme = parsed.getAssertionScheme();
        this.assertion = parsed.getAssertion();
        this.exts = parsed.getExts();
    }

    /**
     * Returns the signature counter from the decoded assertion.
     */
    public int getVersion() {
        return authAssertion.getSignCounter();
    }

    /**
     * Builds a String from the decoded AAID bytes using the platform default charset.
     */
    public String getAuthDataString() {
        return new String(authAssertion.getAAID());
    }

    public short getFlags() {
        return authAssertion.getSignatureAlgAndEncoding();
    }

    /**
     * Takes the key as a base64url string and keeps the decoded bytes.
     */
    public void setPublicKey(String encodedKey) {
        this.publicKey = OPBase64URLHelper.decodeUrlString(encodedKey);
    }

    public void setSignAlgorithm(short signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public void setFchHash(byte[] fchHash) {
        this.fchHash = fchHash;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void setCachedTRHashList(byte[][] cachedTRHashList) {
        this.cachedTRHashList = cachedTRHashList;
    }

    /**
     * Base64url-decodes the assertion and decodes it into an AuthAssertion. Any exception is
     * caught and reported only as false, and authAssertion is not replaced in that case.
     */
    public boolean parseAssertion() {
        boolean parsed = false;
        try {
            byte[] decoded = OPBase64URLHelper.decodeUrlString(this.assertion);
            AuthAssertionDecoder decoder = new AuthAssertionDecoder();
            this.authAssertion = decoder.decode(decoded);
            parsed = true;
        } catch (Exception e) {
        }
        return parsed;
    }

    public byte[] getSignatureBytes() {
        return authAssertion.getBioId();
    }

    public Extension[] getExts() {
        return exts;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    /**
     * Requires a non-empty scheme equal to assertionSchemeName, then a non-empty assertion of at
     * most assertionMaxSize, 4096, characters.
     */
    @Override
    public void validate() throws InvalidException {
        ObjectCheck check = new ObjectCheck(this.getClass().getName());
        check.setObj(assertionScheme);
        check.validateNotNull();
        check.validateNonEmpty();
        check.validateEquals(assertionSchemeName);
        check.setObj(assertion);
        check.validateNotNull();
        check.validateNonEmpty();
        check.validateMaxLength(assertionMaxSize);
    }
}
