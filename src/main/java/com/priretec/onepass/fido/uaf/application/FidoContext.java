/*
 * Holds the context strings of one request and turns them to and from JSON. Unlike Authenticator,
 * parsing is a static factory that returns a new instance, and bad JSON is rethrown as a plain
 * Exception. isEmpty checks only some of the fields.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.google.gson.JsonSyntaxException;

public class FidoContext {
    private String userID;
    private String channelBinding;
    private String trID;
    private String facetId;
    private String deviceID;
    private String policyID;
    private String transactionText;







    /**
     * Gson returns null for null or empty input, so callers can get null back without an
     * exception. A JsonSyntaxException is replaced by a generic Exception whose message comes from
     * xorDecode; the original exception is not attached as its cause.
     */
    public static FidoContext fromJSON(String json) throws Exception {
        try{
            return GJson.gson.fromJson(json, FidoContext.class);
        } catch (JsonSyntaxException e){
            throw new Exception(PatternAccuracyDescriptor.xorDecode(""));
        }
    }

    public String getChannelBinding() {
        return channelBinding;
    }

    public void setChannelBinding(String channelBinding) {
        this.channelBinding = channelBinding;
    }

    public String getFacetId() {
        return facetId;
    }

    public void setFacetId(String facetId) {
        this.facetId = facetId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getPolicyID() {
        return policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getTrID() {
        return trID;
    }

    public void setTrID(String trID) {
        this.trID = trID;
    }

    public String getTransactionText() {
        return transactionText;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * trID and facetId are not checked, so an object with only trID set, for example, still
     * reports true.
     */
    public boolean isEmpty() {
        return  this.userID == null     &&
                this.deviceID == null   &&
                this.policyID == null   &&
                this.transactionText == null  &&
                this.channelBinding == null;
    }
    public String toJSON(){
        return GJson.gson.toJson(this);

    }

}
