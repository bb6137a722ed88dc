/*
 * Prepares the client side of a registration step. parseRequest fills the wrapped
 * RegistrationRequest from JSON, and setTrustedFacets and setAuthInfos supply the facet list and
 * the candidate authenticators. prepareRegistration validates the request, matches authenticators
 * against the policy, checks the caller's facet, and stores the final challenge JSON in fcp.
 * Matching happens before the facet checks, so it runs even when a facet check then throws 208014.
 * Two static string helpers at the end use no instance state.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.ChannelBinding;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacets;

public class RegReq{
    private RegistrationRequest regReq = new RegistrationRequest();
    private String fcp;
    private TrustedFacets trustedFacets;
    /**
     * True only when facet JSON was given but could not be parsed; prepareRegistration then throws
     * 208014.
     */
    private boolean trustedFacetsUnreadable = false;
    private AuthenticatorInfo[] authInfos;

    public String getFcp(){
        return fcp;
    }

    public String getRegHeaderAppId(){
     return regReq.getHeader().getAppID();
    }

    public String getRegRequestChallenge(){
        return regReq.getChallenge();
    }

    public void parseRequest(String reqJSON) throws UAFException{
        try {
            regReq.fromJSON(reqJSON);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }
    }

    public  Policy getPolicy(){
        return regReq.getPolicy();
    }

    public RegistrationRequest getRegistrationRequest(){
        return regReq;
    }

    public String getRegHeaderUsername(){
        return  regReq.getHeader().getOp();
    }

    public void setTrustedFacets(String trustedFacetJSON){
        try{
            trustedFacets = TrustedFacets.fromJSON(trustedFacetJSON);
            trustedFacetsUnreadable = false;
        }catch(UAFException e){
            // Null input means no facet list and no facet check. Any other unparseable input keeps
            // the previous list but blocks registration.
            trustedFacetsUnreadable = (trustedFacetJSON != null);
            e.printStackTrace();
        }
    }

    public void setAuthInfos(AuthenticatorInfo[] authInfos){
        AuthenticatorInfo[] infos = new AuthenticatorInfo[authInfos.length];
        // The caller's array is stored by reference, and prepareRegistration reads it when
        // matching. A null argument throws NullPointerException at the length read above.
        this.authInfos = authInfos;
    }

    public AuthenticatorInfo[][] prepareRegistration(String context, String channelBindingJSON) throws InvalidException, UAFException{
        regReq.validate();

        // Unlike authentication, matching here runs whether or not the policy has an accepted
        // list.
        AuthenticatorInfo[][] match = regReq.getPolicy().matchAuthenticators(this.authInfos);

        if(trustedFacetsUnreadable)
            throw new UAFException(208014);

        if(trustedFacets != null){
            if(!trustedFacets.containsFacet(context))
                throw new UAFException(208014);
        }

        ChannelBinding channelBinding = new ChannelBinding();
        if(channelBindingJSON != null)
            channelBinding.fromJSON(channelBindingJSON);

        FinalChallengeParams fc = new FinalChallengeParams();
        String requestAppID = regReq.getHeader().getAppID();
        // When the header has no application ID, the context string is used for both appID and
        // facetID.
        if(requestAppID != null)
            fc.setAppID(requestAppID);
        else
            fc.setAppID(context);
        fc.setChallenge(regReq.getChallenge());
        fc.setFacetID(context);
        fc.setChannelBinding(channelBinding);
        fcp = fc.toJSON();

        return match;
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x6c and 1.
    public static String xorDecode(String key) {
         // For an input of length 3, indexes 2 and 0 use 0x6c and index 1 uses 1, so the mask
         // depends on the distance from the end, not from the start.
         int i = key.length() - 1;
        char[] arrC = new char[i + 1];
        while(i >= 0) {
            arrC[i] = (char)(key.charAt(i) ^ 0x6c);
            --i;
            if(i < 0) break;
            arrC[i] = (char)(key.charAt(i) ^ 1);
            --i;
        }
        return new String(arrC);
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
}
