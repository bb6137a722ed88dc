package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import app.apps.DatabaseHelper;
import app.apps.PackageScanThread;

/**
 * Sends the stored detections to the report server whose address comes as the extra
 * {@link #EXTRA_URL}, then stops.
 */
public final class DetectionResultSendService extends Service {

	public static final String EXTRA_URL = "reportUrl";
	public static final String EXTRA_STORE = "store";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent != null ? intent.getStringExtra(EXTRA_URL) : null;
		if (url != null && url.length() > 0) {
			DatabaseHelper store = DatabaseHelper.getInstance(getApplicationContext(), intent.getStringExtra(EXTRA_STORE), null, 2);
			ArrayList list = store.removeUninstalled(getPackageManager(), store.getThreatList());
			if (list.size() > 0) {
				new PackageScanThread(getApplicationContext(), url, list).start();
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
