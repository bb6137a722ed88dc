/*
 * Builds and parses a deregistration message made of a header whose op is "Dereg" and an array of
 * authenticators. On the wire the message is a JSON array holding one request: toJSON writes it
 * that way and fromJSON reads it back the same way.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class DeregistrationRequest implements UAFObject {
    private OperationHeader header;
    private DeregisterAuthenticator[] authenticators;

    public DeregistrationRequest() {
        this.header = new OperationHeader();
        this.header.setOp("Dereg");
    }

    /**
     * Pre-sizes the array for count entries, which setAuthenticator fills. With the no-argument
     * constructor, the array stays null until setAuthenticators is called.
     */
    public DeregistrationRequest(int count) {
        this.header = new OperationHeader();
        this.header.setOp("Dereg");
        this.authenticators = new DeregisterAuthenticator[count];
    }

    /**
     * Takes only element 0 of the parsed array, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void fromJSON(String json) {
        DeregistrationRequest[] requests = Util.gson.fromJson(json, DeregistrationRequest[].class);
        DeregistrationRequest request = requests[0];
        this.header = request.getHeader();
        this.authenticators = request.getAuthenticators();
    }

    public OperationHeader getHeader() {
        return header;
    }

    /**
     * index must be below the count given to the constructor.
     */
    public void setAuthenticator(DeregisterAuthenticator authenticator, int index) {
        this.authenticators[index] = authenticator;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public void setHeaderValue(String value) {
        this.header.setAppID(value);
    }

    public void setAuthenticators(DeregisterAuthenticator[] authenticators) {
        this.authenticators = authenticators;
    }

    public DeregisterAuthenticator[] getAuthenticators() {
        return authenticators;
    }

    @Override
    public String toJSON() {
        DeregistrationRequest[] requests = new DeregistrationRequest[]{this};
        return Util.gson.toJson(requests);
    }

    /**
     * The header is null-checked before its own validate is called on it.
     */
    @Override
    public void validate() throws InvalidException {
        ObjectCheck check = new ObjectCheck(this.getClass().getName());
        check.setObj(header);
        check.validateNotNull();
        this.header.validate();
        check.setObj(authenticators);
        check.validateNotNull();
    }
}
