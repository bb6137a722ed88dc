/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.sdk;

public class PassUnsupportedException extends RuntimeException {
    public static final int VENDOR_NOT_SUPPORTED = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;

    public PassUnsupportedException(String message) {
        super(message);
    }

    public int getErrorType() {
        return DEVICE_NOT_SUPPORTED;
    }
}
