/*
 * Carries a signing report for a transaction: the trId, the multi-signed data items, either one
 * signed data string or a list of them, and a result code and message. Values are set through
 * setters and serialized with the shared Gson instance in toJSON. The nested
 * ResponseMultiSignDataContext array is written as a JSON array of objects.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.util.OPGson;

public class ReportP7SignContext implements CommonContext
{
    public static final String COMMAND_REPORTP7SIGN = "";
    // 응답

    private String                    command         = COMMAND_REPORTP7SIGN;
    private String                            trId = null;
    /**
     * multiSignedData, signedData and signedDataList are set independently. Nothing in this class
     * keeps them consistent, so a caller may fill any combination of them.
     */
    private ResponseMultiSignDataContext[] multiSignedData = null;
    private String                            resultCode = null;
    private String                            resultMessage = null;
    private String signedData = null;
    private String[] signedDataList = null;

    public String getCommand()
    {
        return this.command;
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes to it show up in
     * this object and in later toJSON output.
     */
    public ResponseMultiSignDataContext[] getMultiSignedData()
    {
        return this.multiSignedData;
    }

    public String getResultCode()
    {
        return this.resultCode;
    }

    public String getResultMessage()
    {
        return this.resultMessage;
    }

    public String getSignedData()
    {
        return this.signedData;
    }

    public String[] getSignedDataList()
    {
        return this.signedDataList;
    }

    public String getTrId()
    {
        return this.trId;
    }

    public void setMultiSignedData(ResponseMultiSignDataContext[] multiSignedData)
    {
        this.multiSignedData = multiSignedData;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage)
    {
        this.resultMessage = resultMessage;
    }

    public void setSignedData(String signedData)
    {
        this.signedData = signedData;
    }

    /**
     * The array is stored by reference, so later changes to it by the caller also reach the
     * serialized report.
     */
    public void setSignedDataList(String[] signedDataList)
    {
        this.signedDataList = signedDataList;
    }

    public void setTrId(String trId)
    {
        this.trId = trId;
    }

    /**
     * Reflective serialization means the nested array elements are written with their own field
     * names. Renaming fields in either class changes the report's JSON.
     */
    public String toJSON()
    {
        return (OPGson.gson.toJson(this));
    }
}
