/*
 * Represents one item of a multi-signing request: identifiers, signing type, request time,
 * transaction type and charset, the transaction data, and a version of it for viewing. fromJSON
 * builds it with the shared Gson instance, toJSON and toJsonObject write it back out, and as a
 * Parcelable it can move between Android components. The Parcel constructor and writeToParcel
 * handle the seven strings in the same order, and that order must match on both sides for a parcel
 * to round-trip. getTranDataToByte base64url-decodes tranData, while getSignReqDtToByte only
 * encodes signReqDt with the default charset.
 */
package com.priretec.onepass.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.struct.CommonStruct;

public class MultiSignDataContext implements CommonStruct, Parcelable
{
    private static final String CLASS_NAME = "MultiSignData";
    private String signReqId;
    private String signType;
    private String signReqDt;
    private String tranType;
    private String tranDataCharSet;
    private String tranData;
    private String viewTranData;

    public MultiSignDataContext()
    {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel strings carry no
     * names, so reordering either side shifts every later field into the wrong member.
     */
    protected MultiSignDataContext(Parcel in)
    {
        this.signReqId = in.readString();
        this.signType = in.readString();
        this.signReqDt = in.readString();
        this.tranType = in.readString();
        this.tranDataCharSet = in.readString();
        this.tranData = in.readString();
        this.viewTranData = in.readString();
    }

    /**
     * The raw jsonData is included in a log call before parsing. A JsonSyntaxException is logged
     * and rethrown as a plain Exception with the same message, and a null or empty input returns
     * null.
     */
    public static MultiSignDataContext fromJSON(String jsonData) throws Exception
    {
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));

        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor("") + jsonData);

        MultiSignDataContext err = null;
        try {
            err = OPGson.gson.fromJson(jsonData, MultiSignDataContext.class);
        } catch (JsonSyntaxException x) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor("") + x.getMessage());
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));
            throw new Exception(x.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));
        return err;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getSignReqDt()
    {
        return signReqDt;
    }

    /**
     * String.getBytes() without a charset uses the platform default, which is UTF-8 on Android.
     * For example, "abc" gives 3 bytes, and a null signReqDt gives null.
     */
    public byte[] getSignReqDtToByte()
    {
        return (this.signReqDt == null) ? null : this.signReqDt.getBytes();
    }

    public String getSignReqId()
    {
        return signReqId;
    }

    public String getSignType()
    {
        return signType;
    }

    public String getTranData()
    {
        return tranData;
    }

    public String getTranDataCharSet()
    {
        return tranDataCharSet;
    }

    /**
     * Decodes base64url text rather than encoding it. tranDataCharSet is not applied here.
     */
    public byte[] getTranDataToByte()
    {
        return OPBase64URLHelper.decodeUrlString(this.tranData);
    }

    public String getTranType()
    {
        return tranType;
    }

    public String getViewTranData()
    {
        return viewTranData;
    }

    public void setSignReqDt(String signReqDt)
    {
        this.signReqDt = signReqDt;
    }

    public void setSignReqId(String signReqId)
    {
        this.signReqId = signReqId;
    }

    public void setSignType(String signType)
    {
        this.signType = signType;
    }

    public void setTranData(String tranData)
    {
        this.tranData = tranData;
    }

    public void setTranDataCharSet(String tranDataCharSet)
    {
        this.tranDataCharSet = tranDataCharSet;
    }

    public void setTranType(String tranType)
    {
        this.tranType = tranType;
    }

    public void setViewTranData(String viewTranData)
    {
        this.viewTranData = viewTranData;
    }

    public String toJSON()
    {
        return OPGson.gson.toJson(this);
    }

    public JsonElement toJsonObject()
    {
        return OPGson.gson.toJsonTree(this);
    }

    /**
     * flags is ignored. All seven strings are written, null ones included, in the same order that
     * the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.signReqId);
        dest.writeString(this.signType);
        dest.writeString(this.signReqDt);
        dest.writeString(this.tranType);
        dest.writeString(this.tranDataCharSet);
        dest.writeString(this.tranData);
        dest.writeString(this.viewTranData);
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR, and Android looks it
     * up by that name, so it must not be renamed.
     */
    public static final Parcelable.Creator<MultiSignDataContext> CREATOR = new Parcelable.Creator<MultiSignDataContext>() {
        @Override
        public MultiSignDataContext createFromParcel(Parcel in)
        {
            return new MultiSignDataContext(in);
        }

        @Override
        public MultiSignDataContext[] newArray(int size)
        {
            // Gives Parcel a typed array of nulls to fill when it reads arrays of this type.
            return new MultiSignDataContext[size];
        }
    };
}
