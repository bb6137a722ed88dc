/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.view.View;

import com.samsung.android.authfw.pass.common.ErrorCode;

public class FingerprintManager {

    public interface FingerprintAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded();
    }

    private FingerprintManager() {
    }

    public static FingerprintManager getInstance(Context context) {
        return new FingerprintManager();
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public void startIdentify(View view, FingerprintAuthenticateListener listener) {
        listener.onAuthenticationError(ErrorCode.NOT_SUPPORTED, "not supported");
    }
}
