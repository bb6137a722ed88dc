/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.common.args;

public class AuthenticateResult {
    private final String svcAuthToken;
    private final String additionalData;

    public AuthenticateResult(String svcAuthToken, String additionalData) {
        this.svcAuthToken = svcAuthToken;
        this.additionalData = additionalData;
    }

    public String getSvcAuthToken() {
        return svcAuthToken;
    }

    public String getAdditionalData() {
        return additionalData;
    }
}
