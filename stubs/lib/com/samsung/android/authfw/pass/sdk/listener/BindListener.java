/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.sdk.listener;

import com.samsung.android.authfw.pass.common.args.AuthenticateResult;

public interface BindListener {
    void onFinished(int errorCode, AuthenticateResult result);
}
