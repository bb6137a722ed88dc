package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrelia.smartmedic.core.SmartMedicJni;

import app.remote.AntivirusService;

/**
 * The root check run in an isolated process (manifest: android:isolatedProcess): the scan screens
 * bind to it when their root-check flags ask for it and read {@link AntivirusService#getRemoteFlag}.
 */
public final class MvcIsolService extends Service {

	private final AntivirusService.Stub binder = new AntivirusService.Stub() {
		@Override
		public boolean getRemoteFlag() {
			// The flag is true only when checkRoot's text parses to a number above 0.
			String result = new SmartMedicJni(MvcIsolService.this, null).checkRoot();
			try {
				return Integer.parseInt(result) > 0;
			} catch (NumberFormatException e) {
				// A non-numeric or null result gives false instead of throwing across the binder.
				return false;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
