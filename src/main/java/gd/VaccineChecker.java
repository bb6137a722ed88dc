package gd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's entry to the antivirus check: IntroActivity starts the scan screen for request 400 and
 * reads its result code (1000, 1010, 1100 go on; 1200, 1210, 1240 end the app); MainActivity keeps
 * one while it runs and releases it when it ends.
 */
public class VaccineChecker {

	/**
	 * IntroActivity matches this code when the scan screen returns.
	 */
	public static final int REQUEST_CODE = 400;
	// Named, not referenced as a class, so the app's entry compiles apart from the scan SDK.
	static final String SCAN_ACTIVITY = "com.WellaVik.mVaccine.b2b2c.activity.ScanActivity";

	private Activity activity;

	public VaccineChecker(Activity activity) {
		this.activity = activity;
	}

	/** Starts the scan screen with no extras, so its defaults apply. */
	public static void start(Activity activity) {
		// The class name is resolved in this app's own package, so the scan screen must be
		// declared there or the start throws ActivityNotFoundException.
		activity.startActivityForResult(new Intent().setClassName(activity, SCAN_ACTIVITY), REQUEST_CODE);
	}

	public void release(Context context) {
		// Drops the held activity so it is not kept after MainActivity ends.
		this.activity = null;
	}
}
