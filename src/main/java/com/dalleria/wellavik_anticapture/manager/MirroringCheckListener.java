/*
 * Accepts the mirroring check result and ignores it, because the check has already stored the
 * status itself.
 */
package com.dalleria.wellavik_anticapture.manager;

class MirroringCheckListener implements ICallbackListener {
    final AntiCaptureManager manager;

    MirroringCheckListener(AntiCaptureManager manager) {
        super();
        this.manager = manager;
    }

    public void onCompleted(int resultCode, String message) {
    }
}
