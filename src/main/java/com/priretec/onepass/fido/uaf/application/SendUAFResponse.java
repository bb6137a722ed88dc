/*
 * Carries a UAF response string, a context string and optional nested context objects, converted
 * to and from JSON through GJson. getKeyId reads one value out of the response string by parsing
 * it as JSON on each call, walking first array element, then a named object, then a named string
 * member. toString shows only the two string fields.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.ReportP7SignContext;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class SendUAFResponse {
    private String uafResponse;
    private String context;
    /**
     * These nested objects are filled by Gson from the matching JSON keys and stay null when a key
     * is absent.
     */
    CustomChallengeContext customChallenge;
    AdditionalBioCertResponseContext bioCert;
    AdditionalSPassResponseContext spass;
    private ReportP7SignContext privSignInfo;






    /**
     * Returns null for null or empty input; a JsonSyntaxException becomes a generic Exception with
     * no cause attached.
     */
    public static SendUAFResponse fromJSON(String json) throws Exception {
        try{
            return GJson.gson.fromJson(json, SendUAFResponse.class);
        } catch (JsonSyntaxException e){
            throw new Exception(VerificationMethodDescriptor.decodeXor(""));
        }
    }

    public String getUafResponse() {
        return uafResponse;
    }

    /**
     * Nothing is cached, so each call parses uafResponse again. Errors surface as runtime
     * exceptions: null uafResponse fails in the parser, a non-array top level throws
     * IllegalStateException, an empty array throws IndexOutOfBoundsException, and a missing inner
     * object gives null and then a NullPointerException at jo.get.
     */
    public String getKeyId(){
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(uafResponse);
        JsonArray ja = je.getAsJsonArray();
        JsonElement jea = ja.get(0);
        JsonObject jo = jea.getAsJsonObject();
        jo = jo.getAsJsonObject(MetadataStatement.xorDecode(""));

        JsonElement jel = jo.get(VerificationMethodDescriptor.decodeXor(""));
        // getAsString throws if the member is missing (NullPointerException) or is an object or
        // array rather than a primitive.
        return jel.getAsString();
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public AdditionalBioCertResponseContext getBioCert() {
        return bioCert;
    }

    public AdditionalSPassResponseContext getSpass() {
        return spass;
    }

    public CustomChallengeContext getCustomChallenge() {
        return customChallenge;
    }

    public ReportP7SignContext getPrivSignInfo() {
        return privSignInfo;
    }

    public String toJSON(){
        return GJson.gson.toJson(this);
    }

    public void setBioCert(AdditionalBioCertResponseContext bioCert) {
        this.bioCert = bioCert;
    }

    public void setSpass(AdditionalSPassResponseContext spass) {
        this.spass = spass;
    }

    public void setCustomChallenge(CustomChallengeContext customChallenge) {
        this.customChallenge = customChallenge;
    }

    public void setPrivSignInfo(ReportP7SignContext privSignInfo) {
        this.privSignInfo = privSignInfo;
    }

    public void setUafResponse(String uafResponse) {
        this.uafResponse = uafResponse;
    }

    @Override
    public String toString() {
        // The nested context objects and privSignInfo are not part of this text; a null field
        // prints as null.
        return MetadataStatement.xorDecode("") +
                uafResponse +
                VerificationMethodDescriptor.decodeXor("") +
                context +
                MetadataStatement.xorDecode("");

    }
}
