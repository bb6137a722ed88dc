/*
 * Holds an operation name, a previous request and a context, each kept as a string, and converts
 * them to and from JSON. Parsing uses a Gson instance built on each call, while output uses the
 * shared GJson instance. toString joins the three fields with separators.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GetUAFRequest {
    private String op;
    private String previousRequest;
    private String context;
    
    




    /**
     * A new pretty-printing Gson is built on each call; pretty printing only shapes output, so
     * parsing behaves as with a default Gson. Null or empty input returns null rather than
     * throwing.
     */
    public static GetUAFRequest fromJSON(String json) throws Exception {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        GetUAFRequest temp = null;
        try {
            temp = g.fromJson(json, GetUAFRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(CustomDataBuilder.xorDecode(""));
        }

        return temp;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setPreviousRequest(String previousRequest) {
        this.previousRequest = previousRequest;
    }

    public String getContext() {
        return context;
    }

    public String getOp() {
        return op;
    }

    public String getPreviousRequest() {
        return previousRequest;
    }

    /**
     * Serialization uses GJson rather than the builder above, so the output is compact and not
     * HTML-escaped.
     */
    public String toJSON(){
        return GJson.gson.toJson(this);
    }

    @Override
    public String toString() {
        // A null field is written as the text null by string concatenation.
        return  MetadataStatement.xorDecode("") +
                op +
                CustomDataBuilder.xorDecode("") +
                previousRequest +
                MetadataStatement.xorDecode("") +
                context +
                CustomDataBuilder.xorDecode("");
    }
}
