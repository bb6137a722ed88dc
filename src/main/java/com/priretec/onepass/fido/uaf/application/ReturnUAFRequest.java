/*
 * Carries a status code, a request string, an operation name, a lifetime and a version string,
 * converted to and from JSON through GJson. It also has a static string routine, decodeString,
 * that XORs each character with one of two fixed keys, plus two helpers that return their argument
 * unchanged.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.google.gson.JsonSyntaxException;

public class ReturnUAFRequest {


    /**
     * Primitive long, so a missing key leaves 0 and the value is always written by toJSON, whereas
     * lifetimeMillis is boxed and stays null and unwritten when absent.
     */
    private long statusCode;
    private String uafRequest;
    private String op;
    private Long lifetimeMillis;
    private String customChallengeVersion;








    /**
     * As in the other context classes, null or empty input returns null and a JsonSyntaxException
     * becomes a generic Exception without a cause.
     */
    public static ReturnUAFRequest fromJSON(String json) throws Exception {
        try{
            return GJson.gson.fromJson(json, ReturnUAFRequest.class);
        } catch (JsonSyntaxException e){
            throw new Exception(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        }
    }

    // Decodes from the end, XOR-ing characters alternately with 'H' and 'Y'.
    public static String decodeString(String x) {
        // The result has the same length as the input; an empty input gives an empty string and
        // null input throws NullPointerException.
        int sc = x.length();

        char[] ba = new char[sc];

        int cp = ba.length - 1;
        int sp = x.length()-1;

        // The key depends on distance from the end, not from the start: for length 3, index 2 gets
        // 'H', index 1 'Y', index 0 'H'; for length 2, index 1 gets 'H' and index 0 'Y'.
        while(sp >= 0) {
            {
                char ch = x.charAt(sp--);
                ch ^= 'H';
                ba[cp--] = ch;
            }
            // Needed for odd lengths, where the first character is consumed by the 'H' step and sp
            // is already -1 here.
            if(sp >= 0) {
                char ch = x.charAt(sp--);
                ch ^= 'Y';
                ba[cp--] = ch;
            }
        }

        return new String(ba);
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    /**
     * Takes a primitive that is boxed on assignment, so this setter cannot put lifetimeMillis back
     * to null.
     */
    public void setLifetimeMillis(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    public void setUafRequest(String uafRequest) {
        this.uafRequest = uafRequest;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public String getUafRequest() {
        return uafRequest;
    }

    public Long getLifetimeMillis() {
        return lifetimeMillis;
    }

    public String getCustomChallengeVersion() {
        return customChallengeVersion;
    }

    public String getOp() {
        return op;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    @Override
    public String toString() {
        // customChallengeVersion is not part of this text; null fields appear as the word null.
        return  com.priretec.onepass.fido.client.asm.protocol.StatusCode.xorDecode("") +
                statusCode +
                DisplayPNGCharacteristicsDescriptors.xorDecode("") +
                uafRequest +
                com.priretec.onepass.fido.client.asm.protocol.StatusCode.xorDecode("") +
                op +
                DisplayPNGCharacteristicsDescriptors.xorDecode("") +
                lifetimeMillis +
                com.priretec.onepass.fido.client.asm.protocol.StatusCode.xorDecode("");
    }
    
    /**
     * Returns its argument as is, null included; decodeText below does the same.
     */
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeText(final String s) {
        return s;
    }
}
