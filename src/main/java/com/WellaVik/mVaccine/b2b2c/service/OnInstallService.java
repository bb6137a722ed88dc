package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Scans a newly installed app (InstallThread). It is started with the package's URI
 * ("package:name") as the intent's data; the notify/silent/auto-start/force switches come as
 * extras.
 */
public final class OnInstallService extends Service {

	public static final String TAG = "OnInstallService";
	public static final String EXTRA_NOTIFY = "notify";
	public static final String EXTRA_SILENT = "silent";
	public static final String EXTRA_AUTO_START = "autoStart";
	public static final String EXTRA_FORCE = "force";

	private int startId;

	public static String getLogTag(OnInstallService service) {
		return TAG;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		Uri data = intent != null ? intent.getData() : null;
		if (data == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new InstallThread(this, data.getSchemeSpecificPart(),
				intent.getBooleanExtra(EXTRA_NOTIFY, true),
				intent.getBooleanExtra(EXTRA_SILENT, false),
				intent.getBooleanExtra(EXTRA_AUTO_START, false),
				intent.getBooleanExtra(EXTRA_FORCE, false)).start();
		return START_NOT_STICKY;
	}

	/** Called by InstallThread when its check is done. */
	public void stop() {
		stopSelf(startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
