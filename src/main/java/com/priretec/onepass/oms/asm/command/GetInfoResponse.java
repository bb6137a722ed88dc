/*
 * Models a get-info response: the fields inherited from ASMResponse plus responseData, a
 * GetInfoOut. parseResponse turns the whole JSON tree, down to each AuthenticatorInfo, into
 * objects with a single Gson call. toJson and toPrettyJson write it back, and toString nests the
 * parent's and the data's string forms.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.auth.AuthChange;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;

public class GetInfoResponse extends ASMResponse {
    /**
     * This is null when the JSON has no responseData key, so callers must check it before reading
     * the authenticators.
     */
    private GetInfoOut responseData;

    public static GetInfoResponse parseResponse(String json) throws Exception {
        Gson gson = (new GsonBuilder()).create();
        GetInfoResponse getInfoResponse = null;

        try {
            getInfoResponse = gson.fromJson(json, GetInfoResponse.class);

        } catch (JsonSyntaxException exception) {
            // The message text comes from AuthChange.unscramble, and the original exception is not
            // attached.
            throw new Exception(AuthChange.unscramble(""));

        }

        return getInfoResponse;
    }

    public GetInfoOut getResponseData() {
        return this.responseData;
    }

    @Override
    public String toPrettyJson() {
        Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public void setResponseData(GetInfoOut i_responseData) {
        this.responseData = i_responseData;
    }

    @Override
    public String toJson() {
        Gson gson = (new GsonBuilder()).create();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Appends responseData through GetInfoOut.toString, so the dump includes every
        // authenticator's fields.
        return (new StringBuilder()).insert(0, DeregisterResponse2.decodeText("")).append(super.toString()).append(AuthChange.unscramble("")).append(this.responseData).append(DeregisterResponse2.decodeText("")).toString();
    }

}
