/*
 * Listens for display changes: when a display other than the default one (id 0) is added or
 * removed, it asks ScreenCaptureGuard whether any presentation display exists and reports through
 * ScreenCaptureGuard.callback. That callback and appContext are set by
 * ScreenCaptureGuard.monitorDisplays.
 */
package com.dalleria.wellavik_anticapture.a;

import android.hardware.display.DisplayManager;

import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;

final class DisplayEventForwarder implements DisplayManager.DisplayListener {
	@Override
	public void onDisplayAdded(int displayId) {
		if(displayId>0) {
			if(ScreenCaptureGuard.hasPresentationDisplay(ScreenCaptureGuard.appContext)) {
				ScreenCaptureGuard.callback.onCompleted(AntiCaptureResultCode.RESULT_REMOTECONTROL_CONNECTION_DETECTED, "");
			}
		}
	}

	@Override
	public void onDisplayRemoved(int displayId) {
		if(displayId>0) {
			// A removal is reported only once no presentation display remains, so removing one of
			// two reports nothing.
			if(!ScreenCaptureGuard.hasPresentationDisplay(ScreenCaptureGuard.appContext)) {
				ScreenCaptureGuard.callback.onCompleted(AntiCaptureResultCode.RESULT_REMOTECONTROL_CONNECTION_NOT_DETECTED, "");
			}
		}
	}

	@Override
	public void onDisplayChanged(int displayId) {}
}
