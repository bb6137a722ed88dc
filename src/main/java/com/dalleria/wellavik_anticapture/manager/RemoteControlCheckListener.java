/*
 * Accepts the remote control check result and ignores it, because the check has already stored the
 * status itself.
 */
package com.dalleria.wellavik_anticapture.manager;

class RemoteControlCheckListener implements ICallbackListener {
    final AntiCaptureManager manager;

    RemoteControlCheckListener(AntiCaptureManager manager) {
        super();
        this.manager = manager;
    }

    public void onCompleted(int resultCode, String message) {
    }
}
