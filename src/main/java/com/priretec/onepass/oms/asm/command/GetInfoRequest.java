/*
 * Models a get-info request that carries only the fields inherited from ASMRequest. The
 * constructor sets the request type, parseRequest builds an instance from JSON, and the JSON and
 * string forms cover only the inherited fields.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;

public class GetInfoRequest extends ASMRequest {

    /**
     * Gson uses this no-argument constructor, so a parsed request keeps this type when the JSON
     * has no value for it.
     */
    public GetInfoRequest() {
        super();
        this.setRequestType("");
    }

    public static GetInfoRequest parseRequest(String json) throws Exception {

        Gson gson = (new GsonBuilder()).create();
        GetInfoRequest getInfoRequest = null;

        try {

            getInfoRequest = gson.fromJson(json, GetInfoRequest.class);

        } catch (JsonSyntaxException exception) {
            // A syntax error becomes a plain Exception with its message from
            // RegisterOut.decryptString.
            throw new Exception(RegisterOut.decryptString(""));

        }

        return getInfoRequest;

    }

    @Override
    public String toJson() {
        Gson gson = (new GsonBuilder()).create();
        return gson.toJson(this);
    }

    @Override
    public String toPrettyJson() {
        Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return (new StringBuilder()).insert(0, RegisterOut.decryptString("")).append(super.toString()).append(OMSFingerPrintDesign.decodeString("")).toString();
    }

}
