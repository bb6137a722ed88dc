/*
 * Holds one signed result for a signing request: its request id, sign type, transaction type and
 * Base64 signed data. It maps to JSON through the shared OPGson instance. It maps to Android
 * Parcels by hand: the constructor reads signReqId, signType and signedData in the same order that
 * writeToParcel writes them, and tranType travels only in the JSON form.
 */
package com.priretec.onepass.common.context.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonElement;

public class ResponseMultiSignDataContext implements CommonContext, Parcelable
{
    /**
     * Public static field the platform uses to rebuild instances from a Parcel; newArray returns
     * an array whose slots are all null.
     */
    public static final Creator<ResponseMultiSignDataContext> CREATOR;
    private String tranType;
    private String signReqId;
    private String signType;
    private String signedData;
    
    static {
        CREATOR = new Creator<ResponseMultiSignDataContext>() {
            public ResponseMultiSignDataContext createFromParcel(final Parcel parcel) {
                return new ResponseMultiSignDataContext(parcel);
            }
            
            public ResponseMultiSignDataContext[] newArray(final int n) {
                return new ResponseMultiSignDataContext[n];
            }
        };
    }
    
    public ResponseMultiSignDataContext() {
    }
    
    protected ResponseMultiSignDataContext(final Parcel parcel) {
        this.signReqId = parcel.readString();
        this.signType = parcel.readString();
        this.signedData = parcel.readString();
    }
    
    public static ResponseMultiSignDataContext fromJSON(final String s) {
        return OPGson.gson.fromJson(s, ResponseMultiSignDataContext.class);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getSignReqId() {
        return this.signReqId;
    }
    
    public String getSignType() {
        return this.signType;
    }
    
    /**
     * Decodes signedData on every call using android.util.Base64 with flag 2 (NO_WRAP) and without
     * URL_SAFE, so the standard alphabet is expected. Malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    public byte[] getSignedByteData() {
        return Base64.decode(this.signedData, 2);
    }
    
    public String getSignedData() {
        return this.signedData;
    }
    
    public String getTranType() {
        return this.tranType;
    }
    
    public void setSignReqId(final String signReqId) {
        this.signReqId = signReqId;
    }
    
    public void setSignType(final String signType) {
        this.signType = signType;
    }
    
    public void setSignedData(final String signedData) {
        this.signedData = signedData;
    }
    
    public void setTranType(final String tranType) {
        this.tranType = tranType;
    }
    
    public String toJSON() {
        return OPGson.gson.toJson((Object)this);
    }
    
    public JsonElement toJsonObject() {
        return OPGson.gson.toJsonTree((Object)this);
    }
    
    /**
     * Writes only these three strings, in the order the Parcel constructor expects; the flags
     * argument n is not used.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.signReqId);
        parcel.writeString(this.signType);
        parcel.writeString(this.signedData);
    }
}
