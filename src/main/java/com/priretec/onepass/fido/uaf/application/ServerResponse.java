/*
 * Carries a server reply, a status code, session key, new request, description, location, post
 * data, expired key ids, an optional custom challenge and a growing list of tokens, converted to
 * and from JSON through GJson. Tokens are added one at a time by addToken, which replaces the
 * array with a longer copy each time.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.context.CustomChallengeContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerResponse {


    private int statusCode;
    private String sessionKey;
    private String newUAFRequest;
    private String description;
    private String location;
    private String postData;
    private String[] expiredKeyIds;
    CustomChallengeContext customChallenge;
    /**
     * Starts null, so toJSON leaves the key out until a token is added or an array is set.
     */
    private Token[] additionalTokens = null;


    /**
     * Unlike the other classes here, syntax errors are not wrapped: JsonSyntaxException reaches
     * the caller, and null or empty input returns null.
     */
    public static ServerResponse fromJSON(String json) {
        return GJson.gson.fromJson(json, ServerResponse.class);
    }

    /**
     * The input array is not modified; a new array one element longer is returned, e.g. two tokens
     * in gives a three-element array with o last.
     */
    private Object[] append(Object o, Object[] array) {
        List<Object> list = new ArrayList<Object>(Arrays.asList(array));
        list.add(o);
        // keep the runtime component type of the given array so callers can cast the result back
        return list.toArray(Arrays.copyOf(array, list.size()));
    }

    public String getDescription() {
        return description;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String toJSON(){
        // ServerResponse.this is the same object as this in this non-inner class.
        return GJson.gson.toJson(ServerResponse.this);
    }

    public void setNewUAFRequest(String newUAFRequest) {
        this.newUAFRequest = newUAFRequest;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public CustomChallengeContext getCustomChallenge() {
        return customChallenge;
    }

    public String getPostData() {
        return postData;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setCustomChallenge(CustomChallengeContext customChallenge) {
        this.customChallenge = customChallenge;
    }

    /**
     * Each call swaps in a new array, so an array returned earlier by getAdditionalTokens does not
     * see later tokens. Example: first call creates [t1]; second call gives [t1, t2] via append. A
     * null token is stored as an element like any other.
     */
    public void addToken(Token token){
        if(this.additionalTokens == null){
            this.additionalTokens = new Token[1];
            this.additionalTokens[0] = token;
        } else {
            this.additionalTokens = (Token[])append(token ,this.additionalTokens);
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAdditionalTokens(Token[] additionalTokens) {
        this.additionalTokens = additionalTokens;
    }

    public void setExpiredKeyIds(String[] expiredKeyIds) {
        this.expiredKeyIds = expiredKeyIds;
    }

    public Token[] getAdditionalTokens() {
        return additionalTokens;
    }

    public String[] getExpiredKeyIds() {
        return expiredKeyIds;
    }

    public String getNewUAFRequest() {
        return newUAFRequest;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
