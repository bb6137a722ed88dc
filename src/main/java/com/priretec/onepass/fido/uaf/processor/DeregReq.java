/*
 * Wraps a deregistration request. parseRequest fills it from JSON and rethrows any error as
 * UAFException code 101400; the accessors then expose the header application ID and the
 * authenticator list. getValidatedAuthenticators validates first and throws InvalidException
 * before returning anything, whereas getAuthenticators returns the list unchecked.
 * getDeregistrationRequest and getDeregRequest return the same object.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.onepass.fido.uaf.protocol.DeregistrationRequest;

public class DeregReq {
    private DeregistrationRequest deregReq;

    public DeregReq(){
        deregReq = new DeregistrationRequest();
    }

    public  DeregistrationRequest getDeregistrationRequest(){
        return deregReq;
    }

    public DeregisterAuthenticator[] getValidatedAuthenticators() throws InvalidException{
        this.deregReq.validate();
         DeregisterAuthenticator[] authenticators = this.deregReq.getAuthenticators();
        return authenticators;
    }

    public  DeregistrationRequest getDeregRequest(){
        return this.deregReq;
    }

    public String getDeregAppId(){
        return this.deregReq.getHeader().getAppID();
    }

    public void parseRequest(String request) throws UAFException{
        try{
            this.deregReq.fromJSON(request);
        }catch(Exception e){
            throw new UAFException(101400,e.getMessage());
        }
    }

    public DeregisterAuthenticator[] getAuthenticators() {
        return this.deregReq.getAuthenticators();
    }
}
