package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service whose InstallThread scans a newly installed app. Nothing starts it (its receiver is
 * missing), so what it would be sent, and how it starts InstallThread, is not in the code.
 */
public final class OnInstallService extends Service {

	public static final String TAG = "OnInstallService";

	public static String getLogTag(OnInstallService service) {
		return TAG;
	}

	/** Called by InstallThread when its check is done. */
	public void stop() {
		// stopSelf ends the service, not the thread that called it.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so clients cannot bind to this service.
		return null;
	}
}
