/*
 * Stores the remote control status reported by display monitoring and passes it on. -50 stores
 * true and -55 stores false, and each forwards the same code and message to the wrapped listener
 * before logging. Writing the status first lets the wrapped listener read it.
 */
package com.dalleria.wellavik_anticapture.manager;

import android.util.Log;

import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;

class RemoteControlMonitorListener implements ICallbackListener {
    final AntiCaptureManager manager;
    final ICallbackListener listener;

    RemoteControlMonitorListener(AntiCaptureManager manager, ICallbackListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    public void onCompleted(int resultCode, String message) {
        if(resultCode == -55) {
            SecurityPrefs.setRemoteControlStatus(this.manager.context, false);
            this.listener.onCompleted(-55, message);
            Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(message).toString());
            return;
        }

        // Results with any other code never reach the wrapped listener.
        if(resultCode != -50) {
            return;
        }

        SecurityPrefs.setRemoteControlStatus(this.manager.context, true);
        this.listener.onCompleted(-50, message);
        Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(message).toString());
    }
}
