/*
 * Holds one appended job: job, order and transaction identifiers, plus certificate,
 * identity-confirmation, issue, multi-sign and secure-channel context objects. It is built from
 * JSON through fromJSON and then read or changed through plain getters and setters. Fields absent
 * from the JSON stay null, so callers check each one before use.
 */
package com.priretec.onepass.struct;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.MultiSignDataContext;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.context.IdentityConfirmationContext;
import com.priretec.onepass.context.InfoSecureChannelContext;

public class AppendJob implements CommonStruct {

    private AdditionalCertInfoContext[] certInfo;
    private IdentityConfirmationContext icInfo;
    private AdditionalIssueInfoContext issueInfo;
    private String job;
    private MultiSignDataContext[] multiSignData;
    private String order;
    private InfoSecureChannelContext secureChannel;
    private String transaction;
    private String[] transactionList;

    /**
     * Parses with the shared OPGson.gson instance. A null or empty input gives null from Gson's
     * fromJson, and malformed JSON throws JsonSyntaxException.
     */
    public static AppendJob fromJSON(String str) {
        return OPGson.gson.fromJson(str, AppendJob.class);
    }

    /**
     * Returns the stored array itself, so a caller editing its elements changes this object too.
     * The same holds for getMultiSignData and getTransactionList.
     */
    public AdditionalCertInfoContext[] getCertInfo() {
        return this.certInfo;
    }

    public IdentityConfirmationContext getIcInfo() {
        return this.icInfo;
    }

    public AdditionalIssueInfoContext getIssueInfo() {
        return this.issueInfo;
    }

    public String getJob() {
        return this.job;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return this.multiSignData;
    }

    public String getOrder() {
        return this.order;
    }

    public InfoSecureChannelContext getSecureChannel() {
        return this.secureChannel;
    }

    public String getTransaction() {
        return this.transaction;
    }

    public String[] getTransactionList() {
        return this.transactionList;
    }

    /**
     * Keeps the caller's array reference without copying. This also applies to setMultiSignData
     * and setTransactionList.
     */
    public void setCertInfo(AdditionalCertInfoContext[] additionalCertInfoContextArr) {
        this.certInfo = additionalCertInfoContextArr;
    }

    public void setIcInfo(IdentityConfirmationContext identityConfirmationContext) {
        this.icInfo = identityConfirmationContext;
    }

    public void setIssueInfo(AdditionalIssueInfoContext additionalIssueInfoContext) {
        this.issueInfo = additionalIssueInfoContext;
    }

    public void setJob(String str) {
        this.job = str;
    }

    public void setMultiSignData(MultiSignDataContext[] multiSignDataContextArr) {
        this.multiSignData = multiSignDataContextArr;
    }

    public void setOrder(String str) {
        this.order = str;
    }

    public void setSecureChannel(InfoSecureChannelContext infoSecureChannelContext) {
        this.secureChannel = infoSecureChannelContext;
    }

    /**
     * The single transaction and transactionList are independent fields; setting one does not
     * touch the other.
     */
    public void setTransaction(String str) {
        this.transaction = str;
    }

    public void setTransactionList(String[] strArr) {
        this.transactionList = strArr;
    }
}
