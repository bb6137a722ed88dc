/*
 * Wraps the list of authenticators returned by a get-info call and maps it to and from JSON with
 * Gson; GetInfoResponse holds one as its responseData. Parsing fills each array element as an
 * AuthenticatorInfo in the same pass.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class GetInfoOut {
    /**
     * The capitalised field name is also the JSON key, so the input must spell it Authenticators
     * with that case for the array to be filled.
     */
    private AuthenticatorInfo[] Authenticators;

    public static GetInfoOut fromJson(String json) throws Exception {
        Gson gson = (new GsonBuilder()).create();
        GetInfoOut result = null;

        try {
            result = gson.fromJson(json, GetInfoOut.class);

        } catch (JsonSyntaxException exception){
            throw new Exception(RegisterIn.decryptString(""));
        }
        return result;
    }

    public String toJson() {
        Gson gson = (new GsonBuilder()).create();
        return gson.toJson(this);
    }

    /**
     * Keeps the caller's array itself, without copying it.
     */
    public void setAuthenticators(AuthenticatorInfo[] i_authenticator) {
        this.Authenticators = i_authenticator;
    }

    public AuthenticatorInfo[] getAuthenticators() {
        return this.Authenticators;
    }

    public String toPrettyJson() {
        Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Arrays.toString prints each AuthenticatorInfo through its own toString, or prints null
        // when no array was set.
        return (new StringBuilder()).insert(0, DeregisterIn.decodeString("")).append(Arrays.toString(this.Authenticators)).append(RegisterIn.decryptString("")).toString();
    }

}
