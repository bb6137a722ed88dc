/*
 * Turns the sensor-based emulator check result into stored state. -30 stores the emulator status
 * as true and -35 stores false, and each then forwards the same code and message to the wrapped
 * listener and logs it. Because the status is written first, the wrapped listener can read it.
 */
package com.dalleria.wellavik_anticapture.manager;

import android.util.Log;

import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;

class EmulatorCallbackListener implements ICallbackListener {
    final AntiCaptureManager manager;
    final ICallbackListener listener;

    EmulatorCallbackListener(AntiCaptureManager manager, ICallbackListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    public void onCompleted(int resultCode, String message) {
        if(resultCode == -35) {
            SecurityPrefs.setEmulatorStatus(this.manager.context, false);
            this.listener.onCompleted(-35, message);
            Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, SecurityPrefs.decodeString("")).append(message).toString());
            return;
        }

        // Codes other than -30 and -35 are neither stored nor forwarded.
        if(resultCode != -30) {
            return;
        }

        SecurityPrefs.setEmulatorStatus(this.manager.context, true);
        this.listener.onCompleted(-30, message);
        Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(message).toString());
    }
}
