/*
 * Carries a registration response: a header with operation Reg, the client's fcParams string and
 * the registration assertions. JSON in both directions is a one-element array. Validation checks
 * the header, then requires fcParams and at least one assertion, and finally validates each
 * assertion in order. computeFcParamsDigest provides the SHA-256 of fcParams.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

import java.util.ArrayList;

public class RegistrationResponse implements  UAFObject{
    private OperationHeader header;
    private String fcParams;
    private ArrayList<AuthenticatorRegistrationAssertion> assertions;
    private static final String CLASS_NAME = "RegistrationResponse";

    public RegistrationResponse() {
        header = new OperationHeader();
        header.setOp(Operation.Reg);
        // The list starts empty, so the add methods work right after construction.
        assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
    }
    public void fromJSON(String jsonString) {
        RegistrationResponse[] regs = Util.gson.fromJson(jsonString, RegistrationResponse[].class);
        // Only the first element of the JSON array is used. The assertions list is replaced by the
        // parsed one.
        RegistrationResponse reg = regs[0];
        header = reg.getHeader();
        fcParams = reg.getFcParams();
        assertions = reg.getAssertions();
    }

    public void validate() throws InvalidException {
        ObjectCheck oc = new ObjectCheck(this.getClass().getName());
        // header check
        oc.setObj(header);
        oc.validateNotNull();
        header.validate();

        oc.setObj(fcParams);
        oc.validateNotNull();
        oc.validateNonEmpty();

        // An empty assertion list fails with InvalidException code 208010 before any assertion is
        // checked.
        if (assertions.size() == 0) {
            throw new InvalidException(208010, DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        }

        for (int i = 0; i < assertions.size(); i++) {
            // Assertions are validated in list order, and the first one that fails stops
            // validation with its exception.
            assertions.get(i).validate();
        }
    }

    public String toJSON() {
        RegistrationResponse[] regs = new RegistrationResponse[1];
        regs[0] = this;
        return Util.gson.toJson(regs);
    }

    public OperationHeader getHeader() {
        return header;
    }

    public String getFcParams() {
        return fcParams;
    }

    public ArrayList<AuthenticatorRegistrationAssertion> getAssertions() {
        return assertions;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setFcParams(String fcParams) {
        this.fcParams = fcParams;
    }

    public void addAssertion(AuthenticatorRegistrationAssertion assertion) {
        assertions.add(assertion);
    }

    public byte[] computeFcParamsDigest() {
        try {
            // Hashes the characters of fcParams encoded with the platform's default charset. On an
            // AuthException the error is logged and the method returns null, so callers must
            // handle null.
            return CryptoHelper.sha256(this.fcParams.getBytes());
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, CustomDataBuilder.decode(""), e.getMessage());
        }
        return null;
    }

    public void setAppID(String appID) {
        header.setAppID(appID);
    }

    public void addAssertions(AuthenticatorRegistrationAssertion[] ara) {
        // Appends in array order after any existing assertions. ara must be non-null.
        for (int i=0; i < ara.length; i++) {
            assertions.add(ara[i]);
        }
    }

    public AuthenticatorRegistrationAssertion[] getAssertionsArray() {
        // Returns a new array, so changes to it do not alter the response.
        return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
    }
}
