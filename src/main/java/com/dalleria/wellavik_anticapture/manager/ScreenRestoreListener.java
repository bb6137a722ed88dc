/*
 * Receives the results passed on by display monitoring and ignores them, since
 * RemoteControlMonitorListener has already stored the status.
 */
package com.dalleria.wellavik_anticapture.manager;

class ScreenRestoreListener implements ICallbackListener {
    final AntiCaptureManager manager;

    ScreenRestoreListener(AntiCaptureManager manager) {
        super();
        this.manager = manager;
    }

    public void onCompleted(int resultCode, String message) {
    }
}
