/*
 * Prepares the client side of an authentication step from a server request. parseRequest fills the
 * wrapped AuthenticationRequest from JSON, and setTrustedFacets and setAuthInfos supply the facet
 * list and the candidate authenticators. prepareAuthentication then validates the request, checks
 * the caller's facet, builds the final challenge JSON kept in fcp, and matches authenticators
 * against the request policy. parseRequest must run first, because the getters and
 * prepareAuthentication read the parsed header, challenge and policy. getFcp returns null until
 * prepareAuthentication has succeeded.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.ChannelBinding;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacets;

public class AuthReq {
    private  AuthenticationRequest authReq = new AuthenticationRequest();
    private String fcp;
    private  TrustedFacets trustedFacets;
    /**
     * Set when facet JSON was supplied but failed to parse, so prepareAuthentication refuses
     * instead of treating the facet list as absent.
     */
    private boolean trustedFacetsUnreadable = false;
    private AuthenticatorInfo[] authInfos = null;

    public String getFcp(){
        return fcp;
    }

    public  String getHeaderAppId(){
       return authReq.getHeader().getOp();
    }

    public  String getRequestChallenge(){
        return authReq.getChallenge();
    }

    public  void setTrustedFacets(String trustedFacetsJSON){
        try{
            this.trustedFacets = TrustedFacets.fromJSON(trustedFacetsJSON);
            this.trustedFacetsUnreadable = false;
        }catch(UAFException e){
                // A null input leaves the flag false, meaning no facet check. Any other parse
                // failure keeps the earlier trustedFacets but makes prepareAuthentication throw
                // 208014.
                this.trustedFacetsUnreadable = (trustedFacetsJSON != null);
                e.printStackTrace();
        }
    }

    public  AuthenticationRequest getAuthenticationRequest(){
        return authReq;
    }

    public Policy getPolicy(){
        return authReq.getPolicy();
    }

    public String getRequestAppId(){
        return authReq.getHeader().getAppID();
    }

    public  void parseRequest(String reqJSON) throws UAFException{
        try{
            authReq.fromJSON(reqJSON);
        }catch(Exception e){
            // Any failure during decoding, including runtime exceptions, is rewrapped with code
            // 101400 and the cause's message.
            throw new UAFException(101400,e.getMessage());
        }
    }

    public void  setAuthInfos(AuthenticatorInfo[] authInfos){
        this.authInfos = authInfos;
    }

    public boolean hasTransaction(){
        return  this.authReq.getPolicy().hasTransaction();
    }

    public AuthenticatorInfo[][]  prepareAuthentication(String facetId,String channelBindingJSON)throws InvalidException,UAFException{
        authReq.validate();

        if(trustedFacetsUnreadable)
            throw new UAFException(208014);

        // When no facet list was loaded, any facetId passes.
        if(trustedFacets != null){
            if(!trustedFacets.containsFacet(facetId))
                throw new UAFException(208014);
        }

        ChannelBinding channelBinding = new ChannelBinding();
        if(channelBindingJSON != null)
            channelBinding.fromJSON(channelBindingJSON);

        FinalChallengeParams fc = new FinalChallengeParams();
        String requestAppID = authReq.getHeader().getAppID();
        // Without an application ID in the header, the facet ID is used, so appID and facetID in
        // the final challenge are then equal.
        if(requestAppID != null)
            fc.setAppID(requestAppID);
        else
            fc.setAppID(facetId);
        fc.setChallenge(authReq.getChallenge());
        fc.setFacetID(facetId);
        fc.setChannelBinding(channelBinding);
        fcp = fc.toJSON();

        Policy requestPolicy = this.authReq.getPolicy();
        AuthenticatorInfo[][] match = null;

        // If the policy has no accepted list, matching is skipped and null is returned, so callers
        // must handle a null result.
        if(requestPolicy.getAccepted() != null)
            match = requestPolicy.matchAuthenticators(authInfos);

        return  match;

    }
}
