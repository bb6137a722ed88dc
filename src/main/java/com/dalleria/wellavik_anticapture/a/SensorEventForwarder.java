/*
 * Handles a single accelerometer reading. It stores the first axis value in
 * ScreenCaptureGuard.lastSensorValue, reports emulator detected when that value is exactly zero
 * and not detected otherwise, and passes the value as text. It then unregisters the listener kept
 * in ScreenCaptureGuard.
 */
package com.dalleria.wellavik_anticapture.a;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.manager.ICallbackListener;

final class SensorEventForwarder implements SensorEventListener{
	final ICallbackListener listener;
	SensorEventForwarder(ICallbackListener listener){
		this.listener = listener;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {} 
	@Override
	public void onSensorChanged(SensorEvent event) {
		ScreenCaptureGuard.lastSensorValue = event.values[0];
		if(ScreenCaptureGuard.lastSensorValue!=0) {
			listener.onCompleted(AntiCaptureResultCode.RESULT_EMULATOR_NOT_DETECTED, String.valueOf(ScreenCaptureGuard.lastSensorValue));
		}else{
			listener.onCompleted(AntiCaptureResultCode.RESULT_EMULATOR_DETECTED, String.valueOf(ScreenCaptureGuard.lastSensorValue));
		}
		// Unregistering after the first event makes the check one-shot; this relies on
		// startSensorCheck having set both static fields.
		ScreenCaptureGuard.sensorManager.unregisterListener(ScreenCaptureGuard.sensorListener);
	}
}
