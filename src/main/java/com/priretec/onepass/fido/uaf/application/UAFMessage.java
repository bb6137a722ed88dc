/*
 * Wraps a UAF protocol message string with optional extra data and converts it to and from JSON
 * through the shared GJson.gson instance.
 */
package com.priretec.onepass.fido.uaf.application;

/**
* UAFMessage
*/
public class UAFMessage {

    /**
     * Declared as Object, so after fromJson it holds whatever Gson builds for an untyped JSON
     * value, such as a map or a list.
     */
    private Object additionalData;
    private String uafProtocolMessage;

    /**
     * static fromJson
     */
    public static UAFMessage fromJson(String json) {
        return GJson.gson.fromJson(json, UAFMessage.class);
    }

    /**
     * toJson
     */
    public String toJson() {
        return GJson.gson.toJson(this);
    }

    /**
     * getAdditionalData
     */
    public Object getAdditionalData() {
        return additionalData;
    }

    /**
     * getUafProtocolMessage
     */
    public String getUafProtocolMessage() {
        return uafProtocolMessage;
    }

    /**
     * setAdditionalData
     */
    public void setAdditionalData(Object additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * setUafProtocolMessage
     */
    public void setUafProtocolMessage(String uafProtocolMessage) {
        this.uafProtocolMessage = uafProtocolMessage;
    }
}
