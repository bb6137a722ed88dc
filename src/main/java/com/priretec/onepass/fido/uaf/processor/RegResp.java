/*
 * Parses and checks a client's registration response. parseResponse decodes and validates the JSON
 * and requires the header operation "Reg". It then decodes and validates the embedded final
 * challenge parameters into fcp, appends every registration assertion to an internal list and has
 * each one parse itself. Each failure on that path is thrown as UAFException with code 101400. The
 * challenge, server-data, AAID and assertion accessors read state set by parseResponse and need a
 * prior successful call. hasSupportedSignAlgorithm works only on its arguments.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.RegistrationResponse;
import com.priretec.onepass.fido.uaf.protocol.ServerData;

import java.util.ArrayList;
import java.util.Map;

public class RegResp {
    private RegistrationResponse regResp = null;
    private Map<String ,MetadataStatement> mStatements;
    private Policy serverPolicy;
    private FinalChallengeParams fcp;
    private FinalChallengeParams fcpFromServer;
    private boolean pathValidationOn = true;
    private boolean channelBindingOn = true;
    private ArrayList<AuthenticatorRegistrationAssertion> assertions = new ArrayList<>();


    /**
     * Only appends; the list is never cleared, so repeated parseResponse calls accumulate
     * assertions.
     */
    private void addAssertions(AuthenticatorRegistrationAssertion[] assertions){
        for(int i = 0; i < assertions.length; i++){

            this.assertions.add(assertions[i]);
        }
    }

    public String getChallenge(){
        return this.fcp.getChallenge();
    }

    /**
     * Throws at the first assertion that fails to parse; otherwise it returns 0.
     */
    int verifyAssertions() throws UAFException{
        for(int i = 0; i < assertions.size(); i++)
        {
            if(!assertions.get(i).parseAssertion()){
                throw new UAFException(101400, RaonResultCode.unscramble(""));
            }
        }
        return 0;
    }


    public String getResponseAppId(){
       return regResp.getHeader().getAppID();
    }

    public void disablePathValidation(){
        pathValidationOn =false;
    }

    public int getAssertionCount(){
        return this.regResp.getAssertionsArray().length;
    }

    /**
     * Uses the header's server data as the key ID and the parsed challenge, so fcp must be set.
     * Returns 0 on a matching signature and 201491 otherwise.
     */
    public int verifyServerData(String secret,String serverData){
        String keyID = regResp.getHeader().getServerData();
        ServerData sd = new ServerData(secret,getChallenge());

        if(sd.verifySignature(keyID,serverData) != true){
            return 201491;
        }
        return 0;
    }

    /**
     * Adds each assertion's raw assertion text, in list order.
     */
    public AAIDList getAaidList(){
        AAIDList aids = new AAIDList();
        for(int i = 0; i < assertions.size(); i++){
            aids.add(assertions.get(i).getRawAssertion());
        }
        return aids;
    }

    public FinalChallengeParams getFcp(){
        return fcp;
    }

    public String getResponseKeyId(){
        return regResp.getHeader().getServerData();
    }

    public void disableChannelBinding(){
        channelBindingOn = false;
    }

    public void setFcpFromServer(FinalChallengeParams fcpFromServer){
        this.fcpFromServer = fcpFromServer;
    }

    public void setServerPolicy(Policy serverPolicy){
        this.serverPolicy = serverPolicy;
    }

    public void parseResponse(String responseJSON) throws UAFException{
        regResp = new RegistrationResponse();

        try {
            regResp.fromJSON(responseJSON);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }

        try {
            regResp.validate();
        } catch (InvalidException e) {
            throw new UAFException(101400, e.getMessage());
        }

        // The comparison is exact and case-sensitive, and it runs before the challenge parameters
        // are read.
        if (!regResp.getHeader().getOp().equals("Reg")) {
            throw new UAFException(101400, StatusCode.xorDecode(""));
        }

        String resultFcParamsJSON = regResp.getFcParams();

        fcp = new FinalChallengeParams();

        try {
            fcp.fromJSON(resultFcParamsJSON);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }

        try {
            fcp.validate();
        } catch (InvalidException e) {
            throw new UAFException(101400, e.getMessage());
        }

        // An empty assertion array is rejected before anything is appended.
        if (getAssertionCount() == 0) {
            throw new UAFException(101400, RaonResultCode.unscramble(""));

        }

        AuthenticatorRegistrationAssertion[] assertions = regResp.getAssertionsArray();
        this.addAssertions(assertions);

        verifyAssertions();
    }

    public  void  setMStatements(Map<String,MetadataStatement> mStatements){
        this.mStatements = mStatements;
    }

    /**
     * Reads the same header server data as getResponseKeyId and is true whenever that value is
     * present.
     */
    public boolean hasChannelBinding(){
        return (regResp.getHeader().getServerData() != null);
    }

    /**
     * ANDs each entry with type after both widen to int, and returns true at the first result
     * equal to 15879 or 15880. With type -1 (all bits set), an entry of 15879 matches. With type
     * 0, every result is 0, so nothing matches. An empty array yields false.
     */
    public boolean hasSupportedSignAlgorithm(short[] aids,short type){
       boolean verified = false;

        for(int i = 0   ; i<aids.length ; i++){
            int algorithm = (int)((aids[i] & type));
            if(algorithm == 15879 || algorithm == 15880){
                verified = true;
                break;
            }

        }
        return verified;
    }


    public AuthenticatorRegistrationAssertion[] getAssertions() {
        return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
    }
}
