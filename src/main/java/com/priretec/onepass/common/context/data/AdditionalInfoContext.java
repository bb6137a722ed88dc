/*
 * Bundles the information that travels with a job. It holds identifiers such as userId, svcId,
 * trId and sitdId, text arrays, two android.os.Bundle values, multi-sign data, and nested
 * AdditionalIssueInfoContext and AdditionalCertInfoContext objects. Fields are reached only
 * through getters and setters that store and return references exactly as given. The whole object
 * round-trips as JSON through OPGson.gson in fromJSON and toJSON.
 */
package com.priretec.onepass.common.context.data;

import android.os.Bundle;

import com.priretec.onepass.common.util.OPGson;

/**
 * No constructor is declared, so a new instance starts with every field null until a setter or
 * Gson fills it.
 */
public class AdditionalInfoContext implements CommonContext {
    private String userId;
    private String svcId;
    private String trId;
    private String packageNm;

    /**
     * onScreen is returned by reference from getOnScreen, so writing to an element of that array
     * changes this object's data.
     */
    private String[] onScreen;

    /**
     * transactionList and transaction are kept separately, and nothing here keeps the single value
     * in step with the list.
     */
    private String[] transactionList;
    private String transaction;

    private String serviceURL;
    private String serviceUserId;
    private String serviceAppId;
    private String serviceEventId;

    /**
     * The name sitdId is also its JSON key under default Gson naming. Renaming it would change the
     * serialized key as well as the getter and setter names callers use.
     */
    private String sitdId;
    private String deviceId;
    private String jobType;
    private String avlblTime;
    private String customChallenge;

    /**
     * addIssueInfo and addCertInfo sit beside the typed issueInfoContext and certInfoContext. No
     * setter links a Bundle to its typed counterpart, so each must be set separately.
     */
    private Bundle addIssueInfo;
    private Bundle addCertInfo;

    private MultiSignDataContext[] multiSignData;
    private AdditionalIssueInfoContext issueInfoContext;
    /**
     * This field holds an array of certificate records, whereas AdditionalIssueInfoContext carries
     * only a single certInfo.
     */
    private AdditionalCertInfoContext[] certInfoContext;

    /**
     * job and jobType are two independent strings; setting one does not set the other.
     */
    private String job;

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setIssueInfoContext(AdditionalIssueInfoContext issueInfoContext) {
        this.issueInfoContext = issueInfoContext;
    }

    public AdditionalCertInfoContext[] getCertInfoContext() {
        return this.certInfoContext;
    }

    public void setCertInfoContext(AdditionalCertInfoContext[] certInfoContext) {
        this.certInfoContext = certInfoContext;
    }


    /**
     * Gson builds the nested multiSignData, issueInfoContext and certInfoContext from matching
     * keys in the same parse. Absent keys leave those fields null.
     */
    public static AdditionalInfoContext fromJSON(String jsonParam){
        return OPGson.gson.fromJson(jsonParam, AdditionalInfoContext.class);
    }


    public AdditionalIssueInfoContext getIssueInfoContext() {
        return this.issueInfoContext;
    }

    public Bundle getAddCertInfo() {
        return addCertInfo;
    }
    public Bundle getAddIssueInfo() {
        return addIssueInfo;
    }
    public String getAvlblTime() {
        return avlblTime;
    }
    public String getCustomChallenge() {
        return customChallenge;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public String getJobType() {
        return jobType;
    }
    /**
     * The stored array itself is returned, not a copy, so element changes made by a caller show up
     * in later toJSON output.
     */
    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }
    public String[] getOnScreen() {
        return onScreen;
    }
    public String getPackageNm() {
        return packageNm;
    }
    public String getServiceAppId() {
        return serviceAppId;
    }
    public String getServiceEventId() {
        return serviceEventId;
    }
    public String getServiceURL() {
        return serviceURL;
    }
    public String getServiceUserId() {
        return serviceUserId;
    }
    public String getSitdId() {
        return sitdId;
    }
    public String getSvcId() {
        return svcId;
    }

    public String getTransaction() {
        return transaction;
    }
    public String[] getTransactionList() {
        return transactionList;
    }
    public String getTrId() {
        return trId;
    }
    public String getUserId() {
        return userId;
    }

    public void setAddCertInfo(Bundle addCertInfo) {
        this.addCertInfo = addCertInfo;
    }
    public void setAddIssueInfo(Bundle addIssueInfo) {
        this.addIssueInfo = addIssueInfo;
    }
    public void setAvlblTime(String avlblTime) {
        this.avlblTime = avlblTime;
    }
    public void setCustomChallenge(String customChallenge) {
        this.customChallenge = customChallenge;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setJobType(String jobType) {
        this.jobType = jobType;
    }
    public void setMultiSignData(MultiSignDataContext[] multiSignData) {
        this.multiSignData = multiSignData;
    }
    public void setOnScreen(String[] onScreen) {
        this.onScreen = onScreen;
    }
    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }
    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }
    public void setServiceEventId(String serviceEventId) {
        this.serviceEventId = serviceEventId;
    }
    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }
    public void setServiceUserId(String serviceUserId) {
        this.serviceUserId = serviceUserId;
    }
    public void setSitdId(String sitdId) {
        this.sitdId = sitdId;
    }
    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }
    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }
    public void setTransactionList(String[] transactionList) {
        this.transactionList = transactionList;
    }
    public void setTrId(String trId) {
        this.trId = trId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Serializes every field, nested contexts included, with the same field names that fromJSON
     * reads. Output from toJSON can therefore be passed back to fromJSON.
     */
    public String toJSON(){
        String jsonString = OPGson.gson.toJson(this);
        return jsonString;
    }

}
