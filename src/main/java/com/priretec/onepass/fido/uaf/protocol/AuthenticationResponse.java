/*
 * Models an authentication response: a header for the Auth operation, an fcParams string and a
 * list of signed assertions. Like the request, it is serialized as a one-element JSON array.
 * getFcParamsHash gives the SHA-256 of fcParams, and validate requires a header, a non-empty
 * fcParams and at least one assertion, each validated in turn.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

import java.util.ArrayList;

public class AuthenticationResponse implements UAFObject {

    private OperationHeader header;
    private String fcParams;
    private ArrayList<AuthenticatorSignAssertion> assertions;

    public AuthenticationResponse() {
        this.header = new OperationHeader();
        this.header.setOp("Auth");
        this.assertions = new ArrayList<>();
    }

    public String getFcParamsText() {
        return this.fcParams;
    }

    public void setHeaderField(String appID) {
        this.header.setAppID(appID);
    }

    @Override
    public void fromJSON(String json) {
        // Replaces all three fields with those of element 0, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        AuthenticationResponse[] resp = Util.gson.fromJson(json, AuthenticationResponse[].class);

        this.header = resp[0].getHeader();
        this.fcParams = resp[0].getFcParams();
        this.assertions = resp[0].getAssertions();
    }

    public OperationHeader getHeader() {
        return header;
    }

    public String getFcParams() {
        return fcParams;
    }

    public ArrayList<AuthenticatorSignAssertion> getAssertions() {
        return assertions;
    }

    public void addAssertion(AuthenticatorSignAssertion a) {
        this.assertions.add(a);
    }


    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setFcParams(String fcParams) {
        this.fcParams = fcParams;
    }

    /**
     * Appends in array order after any assertions already held, and a null array throws
     * NullPointerException.
     */
    public void addAssertions(AuthenticatorSignAssertion[] assertions) {
        for (int i=0; i<assertions.length; i++) {
            this.assertions.add(assertions[i]);
        }
    }

    /**
     * Hashes fcParams' bytes in the platform default charset. If CryptoHelper throws AuthException
     * the result is null, and a null fcParams throws NullPointerException, which is not caught
     * here.
     */
    public byte[] getFcParamsHash() {
        byte[] fcParamsHash = null;
        try {
            fcParamsHash = CryptoHelper.sha256(this.fcParams.getBytes());
        } catch (AuthException e) {
            e.printStackTrace();
        }

        return fcParamsHash;
    }

    public AuthenticatorSignAssertion[] getAssertionsArray() {
        return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
    }

    @Override
    public String toJSON() {
        AuthenticationResponse[] resp = new AuthenticationResponse[1];
        resp[0] = this;
        return Util.gson.toJson(resp);
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck objCheck = new ObjectCheck(this.getClass().getName());
        objCheck.setObj(this.header);
        objCheck.validateNotNull();
        this.header.validate();

        objCheck.setObj((Object) this.fcParams);
        objCheck.validateNotNull();
        objCheck.validateNonEmpty();

        // Validate each Authenticator assertion
        if ( this.assertions.size() == 0){
            throw new InvalidException(208010,  PatternAccuracyDescriptor.decodeXor("")) ;
        }

        // Stops at the first assertion whose validate throws, and later ones are not checked.
        for (int i = 0; i < this.assertions.size(); i++) {
            this.assertions.get(i).validate();
        }
    }
}
