/*
 * Carries one signing request as seven text fields and converts it to and from JSON through the
 * shared OPGson instance and to and from Android Parcels. It also gives byte views of the request
 * time and the transaction data. fromJSON logs the incoming JSON and parses it, turning a syntax
 * failure into a plain Exception. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order, and the platform rebuilds instances through CREATOR.
 */
package com.priretec.onepass.common.context.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

public class MultiSignDataContext implements CommonContext, Parcelable
{
    /**
     * Android finds this public static field by name to unmarshal the class; newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<MultiSignDataContext> CREATOR;
    /**
     * Tag passed as the first argument to every OnePassLogger call in this class.
     */
    private static final String CLASS_NAME;
    
    static {
        CLASS_NAME = "";
        CREATOR = new Creator<MultiSignDataContext>() {
            public MultiSignDataContext createFromParcel(final Parcel parcel) {
                return new MultiSignDataContext(parcel);
            }
            
            public MultiSignDataContext[] newArray(final int n) {
                return new MultiSignDataContext[n];
            }
        };
    }
    
    private String signReqId;
    private String signType;
    private String signReqDt;
    private String tranType;
    private String tranDataCharSet;
    private String tranData;
    private String viewTranData;
    
    public MultiSignDataContext() {
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
     * the same position in both places.
     */
    protected MultiSignDataContext(final Parcel parcel) {
        this.signReqId = parcel.readString();
        this.signType = parcel.readString();
        this.signReqDt = parcel.readString();
        this.tranType = parcel.readString();
        this.tranDataCharSet = parcel.readString();
        this.tranData = parcel.readString();
        this.viewTranData = parcel.readString();
    }
    
    /**
     * Only JsonSyntaxException is caught: it is logged at error level and rethrown as a generic
     * Exception that carries just its message, so callers cannot catch the Gson type. Other Gson
     * exceptions pass through unchanged.
     */
    public static MultiSignDataContext fromJSON(final String s) throws Exception {
        OnePassLogger.d(MultiSignDataContext.CLASS_NAME, KSCms.decodeXor(""), OPResultCode.decryptString(""));
        final String clsName = MultiSignDataContext.CLASS_NAME;
        final String decodeXor = KSCms.decodeXor("");
        final StringBuilder obj = new StringBuilder();
        // insert(0, ...) puts the label first, then the whole input is appended, so the complete
        // JSON text reaches the info log.
        OnePassLogger.i(clsName, decodeXor, obj.insert(0, OPResultCode.decryptString("")).append(s).toString());
        try {
            final String clsName2 = MultiSignDataContext.CLASS_NAME;
            final MultiSignDataContext multiSignDataContext = OPGson.gson.fromJson(s, MultiSignDataContext.class);
            OnePassLogger.d(clsName2, KSCms.decodeXor(""), OPResultCode.decryptString(""));
            return multiSignDataContext;
        }
        catch (JsonSyntaxException ex) {
            OnePassLogger.e(MultiSignDataContext.CLASS_NAME, KSCms.decodeXor(""), new StringBuilder().insert(0, OPResultCode.decryptString("")).append(ex.getMessage()).toString());
            OnePassLogger.d(MultiSignDataContext.CLASS_NAME, KSCms.decodeXor(""), OPResultCode.decryptString(""));
            throw new Exception(ex.getMessage());
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getSignReqDt() {
        return this.signReqDt;
    }
    
    /**
     * Returns null rather than an empty array when signReqDt is null or empty; otherwise it uses
     * the no-argument getBytes, which means the platform default charset.
     */
    public byte[] getSignReqDtToByte() {
        final String signReqDt = this.signReqDt;
        if (signReqDt != null && !signReqDt.isEmpty()) {
            return this.signReqDt.getBytes();
        }
        return null;
    }
    
    public String getSignReqId() {
        return this.signReqId;
    }
    
    public String getSignType() {
        return this.signType;
    }
    
    public String getTranData() {
        return this.tranData;
    }
    
    public String getTranDataCharSet() {
        return this.tranDataCharSet;
    }
    
    /**
     * Decodes tranData with OPBase64URLHelper on every call, so the field stays text for JSON and
     * Parcel use; tranDataCharSet is not applied here.
     */
    public byte[] getTranDataToByte() {
        return OPBase64URLHelper.decode(this.tranData);
    }
    
    public String getTranType() {
        return this.tranType;
    }
    
    public String getViewTranData() {
        return this.viewTranData;
    }
    
    public void setSignReqDt(final String signReqDt) {
        this.signReqDt = signReqDt;
    }
    
    public void setSignReqId(final String signReqId) {
        this.signReqId = signReqId;
    }
    
    public void setSignType(final String signType) {
        this.signType = signType;
    }
    
    public void setTranData(final String tranData) {
        this.tranData = tranData;
    }
    
    public void setTranDataCharSet(final String tranDataCharSet) {
        this.tranDataCharSet = tranDataCharSet;
    }
    
    public void setTranType(final String tranType) {
        this.tranType = tranType;
    }
    
    public void setViewTranData(final String viewTranData) {
        this.viewTranData = viewTranData;
    }
    
    public String toJSON() {
        return OPGson.gson.toJson((Object)this);
    }
    
    public JsonElement toJsonObject() {
        return OPGson.gson.toJsonTree((Object)this);
    }
    
    /**
     * Labels from the two decoding helpers alternate between the seven values, each value is
     * followed by a single quote, and the text ends with '}'; a null field appears as the text
     * null.
     */
    @Override
    public String toString() {
        final StringBuilder obj = new StringBuilder();
        obj.insert(0, OPResultCode.decryptString(""));
        obj.append(this.signReqId);
        obj.append('\'');
        obj.append(KSCms.decodeXor(""));
        obj.append(this.signType);
        obj.append('\'');
        obj.append(OPResultCode.decryptString(""));
        obj.append(this.signReqDt);
        obj.append('\'');
        obj.append(KSCms.decodeXor(""));
        obj.append(this.tranType);
        obj.append('\'');
        obj.append(OPResultCode.decryptString(""));
        obj.append(this.tranDataCharSet);
        obj.append('\'');
        obj.append(KSCms.decodeXor(""));
        obj.append(this.tranData);
        obj.append('\'');
        obj.append(OPResultCode.decryptString(""));
        obj.append(this.viewTranData);
        obj.append('\'');
        obj.append('}');
        return obj.toString();
    }
    
    /**
     * This order is the wire format that the Parcel constructor reads back; the flags argument n
     * is ignored.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.signReqId);
        parcel.writeString(this.signType);
        parcel.writeString(this.signReqDt);
        parcel.writeString(this.tranType);
        parcel.writeString(this.tranDataCharSet);
        parcel.writeString(this.tranData);
        parcel.writeString(this.viewTranData);
    }
}
