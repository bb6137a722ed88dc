/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.content.Context;
import android.util.Size;
import android.view.View;

import com.samsung.android.authfw.pass.common.ErrorCode;

public class IrisManager {

    public interface IrisAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded(byte[] wrappedData);
    }

    private IrisManager() {
    }

    public static IrisManager getInstance(Context context) {
        return new IrisManager();
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public Size getMinimumIrisViewSize() {
        return new Size(0, 0);
    }

    public void startIdentify(View view, IrisAuthenticateListener listener) {
        listener.onAuthenticationError(ErrorCode.NOT_SUPPORTED, "not supported");
    }

    public boolean cancelIdentify() {
        return false;
    }
}
