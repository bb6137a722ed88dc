/*
 * Builds and checks a registration request made of a header, challenge, username and policy. The
 * constructor fixes the operation to Reg. The challenge is always stored base64url-encoded, either
 * from given bytes or from fresh random bytes. JSON in both directions is a one-element array, and
 * fromJSON reads only its first entry. Validation checks the header first, then the challenge
 * length, the username length and the presence of a policy.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class RegistrationRequest implements UAFObject {

    private OperationHeader header;
    private String challenge;
    private String username;
    private Policy policy;
    /**
     * The challenge must be between 8 and 64 characters, and the username at most 128.
     */
    private final int userNameSize = 128;
    private final int challengeMaxSize = 64;
    private final int challengeMinSize = 8;
    private static final String CLASS_NAME = "RegistrationRequest";

    public RegistrationRequest() {

        header = new OperationHeader();
        header.setOp(Operation.Reg);
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck oc = new ObjectCheck(this.getClass().getName());

        oc.setObj(header);
        oc.validateNotNull();
        // The header's own rules, such as a non-empty op, are checked before any request field.
        header.validate();

        oc.setObj(challenge);
        oc.validateNotNull();
        oc.validateNonEmpty();
        oc.validateMaxLength(challengeMaxSize);
        // The limits apply to the encoded string. A 32-byte random challenge encodes to 43 or 44
        // base64url characters, inside this range.
        oc.validateMinLength(challengeMinSize);

        oc.setObj(username);
        oc.validateNotNull();
        oc.validateNonEmpty();
        oc.validateMaxLength(userNameSize);

        oc.setObj(policy);
        oc.validateNotNull();
    }

    @Override
    public void fromJSON(String jsonString) {
        // The JSON must be an array with at least one element. Any further elements are ignored.
        RegistrationRequest[] regReqs = Util.gson.fromJson(jsonString, RegistrationRequest[].class);
        RegistrationRequest regReq = regReqs[0];
        header = regReq.getHeader();
        username = regReq.getUsername();
        challenge = regReq.getChallenge();
        policy = regReq.getPolicy();
    }

    @Override
    public String toJSON() {
        // Wrapped in a one-element array so that fromJSON can read the output back.
        RegistrationRequest[] regReqs = new RegistrationRequest[1];
        regReqs[0] = this;
        return Util.gson.toJson(regReqs);
    }

    public OperationHeader getHeader() {
        return header;
    }

    public String getUsername() {
        return username;
    }

    public String getChallenge() {
        return challenge;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public void setAppID(String appID) {
        // Writes through to the header, so the header must be non-null.
        header.setAppID(appID);
    }

    public void setChallenge(byte[] challenge) {
        // With no bytes given, Operation.ChallengeSize random bytes are drawn from
        // CryptoHelper.fillRandom and then encoded.
        if (challenge == null) {
            byte[] chal = new byte[Operation.ChallengeSize];
            try {
                CryptoHelper.fillRandom(chal);
            }
            catch (AuthException e) {
                OnePassLogger.e(CLASS_NAME, StatusCode.xorDecode(""), e.getMessage());
            }
            this.challenge = OPBase64URLHelper.encodeUrlToString(chal);
            return;
        }
        this.challenge = OPBase64URLHelper.encodeUrlToString(challenge);
    }
}
