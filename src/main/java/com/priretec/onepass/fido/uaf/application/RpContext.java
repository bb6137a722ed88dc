/*
 * Holds the context strings sent with a request and converts them to and from JSON through GJson.
 * fromJSON is a static factory that wraps syntax errors in a generic Exception, and isEmpty checks
 * only four of the nine fields.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.google.gson.JsonSyntaxException;

public class RpContext {

    private String transactionText;
    private String userName;
    private String registrationData;
    private String deviceId;
    private String facetId;
    private String trID;
    private String appId;
    private String packageName;
    private String accountName;





    /**
     * Null or empty input returns null instead of throwing; only JsonSyntaxException is wrapped,
     * with no cause attached.
     */
    public static RpContext fromJSON(String json) throws Exception {
        try{
            return GJson.gson.fromJson(json, RpContext.class);
        } catch (JsonSyntaxException e){
            throw new Exception(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        }
    }

    public String getFacetId() {
        return facetId;
    }

    public void setFacetId(String facetId) {
        this.facetId = facetId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRegistrationData(String registrationData) {
        this.registrationData = registrationData;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRegistrationData() {
        return registrationData;
    }

    public String getTransactionText() {
        return transactionText;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * facetId, trID, appId, packageName and accountName are ignored, so an object holding only
     * appId, for example, still reports true.
     */
    public boolean isEmpty() {
        return  this.deviceId == null         &&
                this.userName == null         &&
                this.registrationData == null &&
                this.transactionText == null;
    }

    public String getTrID() {
        return trID;
    }

    public void setTrID(String trID) {
        this.trID = trID;
    }

    /**
     * appId, packageName and accountName are set here and written out by toJSON like every other
     * non-null field.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Null fields are left out of the JSON, so an object for which isEmpty is true can still
     * produce keys such as facetId.
     */
    public String toJSON(){
        return GJson.gson.toJson(this);
        
    }
}
