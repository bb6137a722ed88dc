package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Shown when the notification permission the background scan asked for was refused: opens the
 * app's notification settings so it can be granted there, then closes.
 */
public final class PermissionAlertActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		settings.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
		// This is checked first because startActivity throws when no activity handles the intent.
		if (settings.resolveActivity(getPackageManager()) != null) {
			startActivity(settings);
		}
		// Finishes in every case, so the activity never stays on screen.
		finish();
	}
}
