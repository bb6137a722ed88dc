/*
 * Parses and checks a client's authentication response. parseResponse decodes and validates the
 * JSON and checks the header operation. It then decodes and validates the embedded final challenge
 * parameters into fcp, appends every assertion to an internal list and has each one parse itself.
 * Every failure on that path is raised as UAFException with code 101400. The challenge,
 * server-data, AAID and assertion accessors read state left by parseResponse and need a prior
 * successful call. The assertion list is never cleared, so a second parseResponse or addAssertions
 * call appends to what is already there.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.ServerData;
import com.priretec.onepass.fido.uaf.protocol.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AuthResp {
    private AuthenticationResponse authResp = null;
    private FinalChallengeParams fcp;
    private FinalChallengeParams fcpFromServer;
    private boolean channelBindingOn = true;
    private ArrayList<AuthenticatorSignAssertion> assertions = new ArrayList<>();
    private Map<String,AuthPubKey> pubkeyMap;
    private Map<String,MetadataStatement> mStatements;
    private byte[][] cachedTRHashList;

    public String getResponseUsername(){
        return this.authResp.getHeader().getServerData();
    }

    /**
     * Stops at the first assertion whose parseAssertion returns false and throws; when all
     * assertions parse, it returns 0.
     */
    int verifyAssertions() throws UAFException{
        for(int i = 0; i < assertions.size(); i++) {
         if(!assertions.get(i).parseAssertion()){
             throw  new UAFException(101400,DisplayPNGCharacteristicsDescriptors.xorDecode(""));
         }
        }

        return 0;
    }

    public String getChallenge(){
        return this.fcp.getChallenge();
    }

    public void setMetadataStatements(Map<String,MetadataStatement> mStatements){
        this.mStatements = mStatements;
    }

    /**
     * Counts the assertions in the parsed response, not the internal list, so the result is
     * unaffected by addAssertions.
     */
    public int getAssertionCount(){
        return this.authResp.getAssertionsArray().length;
    }

    /**
     * Rebuilds a ServerData from the secret and the parsed challenge, so fcp must already be set.
     * The header's server data serves as the key ID. Returns 0 when the signature matches and
     * 201491 otherwise.
     */
    public int verifyServerData(String secret,String serverData){
        String keyID = authResp.getHeader().getServerData();

        ServerData sd = new ServerData(secret,getChallenge());
        if(sd.verifySignature(keyID,serverData) !=true){
            return 201491;
        }
        return 0;
    }

    public AAIDList getAaidList(){
        AAIDList aids = new AAIDList();
        for(int i = 0 ; i<assertions.size(); i++){
            aids.add(assertions.get(i).getAuthDataString());
        }
        return aids;
    }


    public FinalChallengeParams getFcp(){
        return fcp;
    }

    public String getResponseAppId(){
        return this.authResp.getHeader().getAppID();
    }


    /**
     * Keys are the authData strings; if two assertions share a key, only the later one's encoded
     * value survives.
     */
    public Map<String,String> getAssertionMap(){
        Map<String,String> assertionMap = new HashMap<>();
        for(int i= 0  ;i<this.assertions.size(); i++){
            assertionMap.put(this.assertions.get(i).getAuthDataString(),this.assertions.get(i).getEncodedAuthData());
        }
        return assertionMap;
    }

    public void disableChannelBinding(){
        channelBindingOn = false;
    }

    public void setFcpFromServer(FinalChallengeParams fcpFromServer){
        this.fcpFromServer = fcpFromServer;
    }

    public void parseResponse(String responseJSON) throws UAFException{
        authResp = new AuthenticationResponse();

        try {
            authResp.fromJSON(responseJSON);
        } catch (Exception e) {
            // Decoding errors of any type become code 101400 with the cause's message.
            throw new UAFException(101400, e.getMessage());
        }

        try {
            authResp.validate();
        } catch (InvalidException e) {
            throw new UAFException(101400, e.getMessage());
        }

        if (!authResp.getHeader().getOp().equals("")) {
            throw new UAFException(101400, MetadataTOCJwt.xorDecode(""));
        }

        // The final challenge parameters come as text inside the response and are decoded into
        // their own object.
        String resultFcParamsJSON = authResp.getFcParamsText();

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

        // A response with no assertions is rejected before anything is appended.
        if (getAssertionCount() == 0) {
            throw new UAFException(101400, DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        }

        AuthenticatorSignAssertion[] assertions = authResp.getAssertionsArray();
        this.addAssertions(assertions);

        // Assertions are appended before this check, so a failing one stays in the list after the
        // exception.
        verifyAssertions();
    }

    public void setPubkeyMap(Map<String,AuthPubKey> pubkeyMap){
        this.pubkeyMap = pubkeyMap;
    }

    public void addAssertions(AuthenticatorSignAssertion[] assertions){
        for(int i = 0; i < assertions.length; i++){
            this.assertions.add(assertions[i]);
        }
    }


    /**
     * Stores two entries per transaction, the decoded digest and then the raw digest. For 3
     * transactions the array holds 6 entries, with transaction k at indexes 2k and 2k+1. A null
     * array leaves any earlier cache unchanged.
     */
    public void cacheTransactionHashes(Transaction[] transactions){

        if(transactions != null){
            ArrayList<byte[]> hashList = new ArrayList<>();
            for(int i=0;i<transactions.length;i++){
                hashList.add(transactions[i].getDecodedContentDigest());
                hashList.add(transactions[i].getContentDigest());
            }
            cachedTRHashList = hashList.toArray( new byte[hashList.size()][]);
        }

    }

    public boolean  hasBindingId(){
        return (this.authResp.getHeader().getServerData() != null);
    }

    public AuthenticatorSignAssertion[] getAssertions() {
        return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
    }
    /**
     * Returns null rather than an empty array when the list is empty; otherwise it returns encoded
     * authData in list order.
     */
    public String[] getAssertionIds(){

        if(assertions.size() < 1)
            return  null;

        String[] resultAssertions = new String[assertions.size()];
        for(int i =0 ; i < assertions.size(); i++){
            resultAssertions[i] = assertions.get(i).getEncodedAuthData();
        }
        return  resultAssertions;

    }




}
