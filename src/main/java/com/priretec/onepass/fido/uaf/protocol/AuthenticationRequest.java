/*
 * Models an authentication request message: a header set to the Auth operation, a base64url
 * challenge, optional transactions and a policy. On the wire the message is a one-element JSON
 * array, so toJSON wraps this object and fromJSON reads back only the first element. validate
 * checks the header, challenge and policy before the message is relied on.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class AuthenticationRequest implements UAFObject {

    private OperationHeader header;
    private String challenge;
    private Transaction[] transaction;
    private Policy policy;

    public AuthenticationRequest() {
        header = new OperationHeader();
        header.setOp("Auth");
    }

    @Override
    public void fromJSON(String json) {
        // The JSON must be an array. Only index 0 is used, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        AuthenticationRequest[] req = Util.gson.fromJson(json, AuthenticationRequest[].class);

        this.header = req[0].getHeader();
        this.challenge = req[0].getChallenge();
        this.transaction = req[0].getTransaction();
        this.policy = req[0].getPolicy();
    }

    public OperationHeader getHeader() {
        return header;
    }

    public Policy getPolicy() {
        return policy;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    /**
     * Writes into the current header, so it throws if setHeader(null) was called earlier.
     */
    public void setHeaderField(String appID) {
        header.setAppID(appID);
    }

    /**
     * A given challenge is base64url-encoded as is, while null asks for 32 fresh random bytes to
     * be encoded instead.
     */
    public void setChallenge(byte[] challenge) {
        String encodedChallenge = null;

        if ( challenge != null ) {
            encodedChallenge = OPBase64URLHelper.encodeUrlToString(challenge);
        } else {
            byte[] randomBytes = new byte[32];
            try {
                CryptoHelper.fillRandom(randomBytes);
            } catch (AuthException e) {
                e.printStackTrace();
            }

            encodedChallenge = OPBase64URLHelper.encodeUrlToString(randomBytes);
        }

        this.challenge = encodedChallenge;
    }

    public void setTransaction( Transaction[] transaction ) {
        this.transaction = transaction;
    }

    public Transaction[] getTransaction( ) {
        return this.transaction;
    }

    @Override
    public String toJSON() {
        AuthenticationRequest[] req = new AuthenticationRequest[1];
        req[0] = this;
        return Util.gson.toJson(req);
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck objCheck = new ObjectCheck(this.getClass().getName());
        objCheck.setObj(this.header);
        objCheck.validateNotNull();
        this.header.validate();

        objCheck.setObj((Object) this.challenge);
        objCheck.validateNotNull();
        objCheck.validateNonEmpty();

        objCheck.setObj(this.policy);
        objCheck.validateNotNull();

    }
}
