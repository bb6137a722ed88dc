/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.sdk.operation;

import java.security.cert.X509Certificate;

public class SCertificate {
    private final String authenticatorType;
    private final X509Certificate certificate;

    public SCertificate(String authenticatorType, X509Certificate certificate) {
        this.authenticatorType = authenticatorType;
        this.certificate = certificate;
    }

    public String getAuthenticatorType() {
        return authenticatorType;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
