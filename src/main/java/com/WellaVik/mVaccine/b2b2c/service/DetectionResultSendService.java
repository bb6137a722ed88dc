package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The detection report service. ScanNotifier names it in an Intent that it never sends, and nothing
 * else starts it: what it would be sent is not in the code.
 */
public final class DetectionResultSendService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so clients cannot bind to this service.
		return null;
	}
}
