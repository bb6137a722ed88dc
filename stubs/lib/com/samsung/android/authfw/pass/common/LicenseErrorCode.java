/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.common;

public class LicenseErrorCode {
    /** The licence is refused. */
    public static final int LICENSE_REFUSED = 0;

    public static String stringValueOf(int errorCode) {
        return String.valueOf(errorCode);
    }
}
