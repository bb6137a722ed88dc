/*
 * Holds client identity values read from one JSON object, with two constructors that parse the
 * same fields from either text or a JSONObject that is already built. Every field except sdk is
 * required. If any required key is absent or unreadable as a string, the JSONException is rethrown
 * as an unchecked RuntimeException and no instance is made.
 */
package com.eltenor.appiron.suite.result.info;

import util.DebugLog2;
import util.LogStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {
    private String id;
    private String name;
    private String version;
    private String model;
    private String sdk;
    private String osVer;
    private String ssaid;
    private String extra;
    private String rawJson;


    /**
     * Keeps the caller's exact text in rawJson, so toString echoes it unchanged, including any
     * keys that are not parsed.
     */
    public ClientInfo(String jsonString) {
        this.rawJson = jsonString;
        try {
            JSONObject json = new JSONObject(jsonString);
            id = json.getString(DebugLog2.decode(""));
            name = json.getString(LogStrings.decode(""));
            version = json.getString(DebugLog2.decode(""));
            model = json.getString(LogStrings.decode(""));
            // sdk is the one optional key: when it is missing, the field becomes the empty string
            // instead of failing construction.
            try {
                sdk = json.getString(DebugLog2.decode(""));
            } catch (JSONException e) {
                sdk = "";
            }
            osVer = json.getString(LogStrings.decode(""));
            ssaid = json.getString(DebugLog2.decode(""));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public ClientInfo(JSONObject json) {
        // Here rawJson is the JSONObject's own serialization, so its formatting may differ from
        // whatever text the object was originally built from.
        this.rawJson = json.toString();
        try
        {
            this.id = json.getString(LogStrings.decode(""));
            this.name = json.getString(DebugLog2.decode(""));
            this.version = json.getString(LogStrings.decode(""));
            this.model = json.getString(DebugLog2.decode(""));
            try
            {
                this.sdk = json.getString(LogStrings.decode(""));
            }
            catch (JSONException e)
            {
                this.sdk = "";
            }
            this.osVer = json.getString(DebugLog2.decode(""));
            this.ssaid = json.getString(LogStrings.decode(""));
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return this.id;
    }

    public String getModel() {
        return this.model;
    }

    public String getName() {
        return this.name;
    }

    public String getOsVer() {
        return this.osVer;
    }

    public String getSdk() {
        return this.sdk;
    }

    public String getSsaid() {
        return this.ssaid;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return this.rawJson;
    }
}
