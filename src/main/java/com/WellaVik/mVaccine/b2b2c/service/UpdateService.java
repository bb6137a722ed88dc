package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrelia.smartmedic.core.SmartMedicJni;

import app.display.Logger;
import app.update.DefaultScanSession;

/**
 * Updates the scan engine and its database in the background (UpdateThread): checks the versions
 * the update server offers, downloads what is newer and has the engine read its database again.
 */
public final class UpdateService extends Service {

	public static final String TAG = "UpdateService";

	public static void invokeCheck(UpdateService service) {
		service.check();
	}

	public static void invokeFinish(UpdateService service) {
		service.finishUpdate();
	}

	private void check() {
		DefaultScanSession session = new DefaultScanSession(getApplicationContext());
		// If the session is not ready, nothing is done.
		if (!session.isReady()) {
			return;
		}
		try {
			session.prepare();
			// update runs only if prepare did not already start the update, and refresh runs only
			// if the update has not finished.
			if (!session.isStarted()) {
				session.update();
			}
			if (!session.isFinished()) {
				session.refresh();
			}
		} catch (Exception e) {
			// A failure is logged and ends this check without stopping the service.
			Logger.log(TAG, "update failed: " + e.getMessage());
		}
	}

	private void finishUpdate() {
		SmartMedicJni jni = new SmartMedicJni(getApplicationContext(), null);
		// The engine reads its database again before its load log is written.
		jni.reload();
		Logger.log(TAG, jni.lastDbLog());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The work runs on UpdateThread, off the main thread. START_NOT_STICKY means a killed
		// service is not restarted until it is started again.
		new UpdateThread(this).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
