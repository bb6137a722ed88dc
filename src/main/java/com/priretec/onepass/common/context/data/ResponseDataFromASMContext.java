/*
 * Holds a response made of tokens, challenges, signed data as one string or a list, per-request
 * ResponseMultiSignDataContext entries, and certificate and key bytes. fromJSON and toJSON map it
 * to and from JSON through the shared OPGson instance. Unlike the signing contexts, it is not
 * Parcelable.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.common.util.OPGson;

public class ResponseDataFromASMContext implements CommonContext
{
    private String authToken;
    private String finalchallenge;
    /**
     * Gson fills each element from a nested JSON object into ResponseMultiSignDataContext's
     * fields; the array stays null when the key is absent.
     */
    private ResponseMultiSignDataContext[] multiSignedData;
    private String newcustomchallenge;
    private String p7SignedData;
    private String[] p7SignedDataList;
    /**
     * The byte arrays are stored and returned as the same array objects, with no copy, so a caller
     * who changes a returned array changes this context.
     */
    private byte[] privateCertificate;
    private byte[] privatePublickey;
    private byte[] privateSequencePubkeyInfo;
    
    /**
     * Returns whatever Gson yields. Unlike MultiSignDataContext.fromJSON, it neither logs nor
     * wraps parse errors, so Gson's unchecked exceptions reach the caller.
     */
    public static ResponseDataFromASMContext fromJSON(final String s) {
        return OPGson.gson.fromJson(s, ResponseDataFromASMContext.class);
    }
    
    public String getAuthToken() {
        return this.authToken;
    }
    
    public String getFinalchallenge() {
        return this.finalchallenge;
    }
    
    public ResponseMultiSignDataContext[] getMultiSignedData() {
        return this.multiSignedData;
    }
    
    public String getNewcustomchallenge() {
        return this.newcustomchallenge;
    }
    
    public String getP7SignedData() {
        return this.p7SignedData;
    }
    
    public String[] getP7SignedDataList() {
        return this.p7SignedDataList;
    }
    
    public byte[] getPrivateCertificate() {
        return this.privateCertificate;
    }
    
    public byte[] getPrivatePublickey() {
        return this.privatePublickey;
    }
    
    public byte[] getPrivateSequencePubkeyInfo() {
        return this.privateSequencePubkeyInfo;
    }
    
    public void setAuthToken(final String authToken) {
        this.authToken = authToken;
    }
    
    public void setFinalchallenge(final String finalchallenge) {
        this.finalchallenge = finalchallenge;
    }
    
    public void setMultiSignedData(final ResponseMultiSignDataContext[] multiSignedData) {
        this.multiSignedData = multiSignedData;
    }
    
    public void setNewcustomchallenge(final String newcustomchallenge) {
        this.newcustomchallenge = newcustomchallenge;
    }
    
    public void setP7SignedData(final String p7SignedData) {
        this.p7SignedData = p7SignedData;
    }
    
    public void setP7SignedDataList(final String[] p7SignedDataList) {
        this.p7SignedDataList = p7SignedDataList;
    }
    
    public void setPrivateCertificate(final byte[] privateCertificate) {
        this.privateCertificate = privateCertificate;
    }
    
    public void setPrivatePublickey(final byte[] privatePublickey) {
        this.privatePublickey = privatePublickey;
    }
    
    public void setPrivateSequencePubkeyInfo(final byte[] privateSequencePubkeyInfo) {
        this.privateSequencePubkeyInfo = privateSequencePubkeyInfo;
    }
    
    public String toJSON() {
        return OPGson.gson.toJson((Object)this);
    }
}
