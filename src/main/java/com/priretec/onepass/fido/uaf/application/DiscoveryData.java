/*
 * Carries what a client reports about itself, a version, a list of versions, a vendor string and
 * an array of Authenticator entries, and converts it to and from JSON through GJson. fromJSON
 * parses into a temporary instance and copies its four fields into this one.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.protocol.Version;

public class DiscoveryData {
    private Version clientVersion;
    private Version[] supportedUAFVersions;
    private String clientVendor;
    private Authenticator[] availableAuthenticators;





    /**
     * All four fields are replaced, with null where the JSON omits a key. The nested Authenticator
     * entries are built by Gson directly, not through Authenticator.fromJSON. A null or empty
     * string yields a null temp and a NullPointerException on the next line.
     */
    public void fromJSON(String json) {
        DiscoveryData temp = GJson.gson.fromJson(json, getClass());

        supportedUAFVersions = temp.getSupportedUAFVersions();
        clientVendor = temp.getClientVendor();
        clientVersion = temp.getClientVersion();

        availableAuthenticators = temp.getAvailableAuthenticators();
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    public String getClientVendor() {
        return clientVendor;
    }

    public Version getClientVersion() {
        return clientVersion;
    }

    public Version[] getSupportedUAFVersions() {
        return supportedUAFVersions;
    }

    public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }

    public void setClientVendor(String clientVendor) {
        this.clientVendor = clientVendor;
    }

    public void setClientVersion(Version clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }




    public String toJSON() {
        return GJson.gson.toJson(this);
    }

}
