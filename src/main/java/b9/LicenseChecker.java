package b9;

import android.content.Context;

/**
 * Licence check of the scan SDK (ScanActivity.checkLicense, BackgroundScanActivity.checkCachedFile):
 * it reads the stored licence text and tells whether it is valid and of which type. The licence
 * data and the key that signs it are the SDK maker's and are not part of this build, so the check
 * stays in force and refuses every licence.
 */
public final class LicenseChecker {

	/** Status of the last load: 0 accepted, negative refused. */
	public static final int REFUSED = -1;

	private static LicenseChecker instance;

	/**
	 * The status starts as refused, so isValid is false before any load.
	 */
	private int status = REFUSED;

	private LicenseChecker() {
	}

	/**
	 * One checker is shared; the context argument is not kept.
	 */
	public static synchronized LicenseChecker getInstance(Context context) {
		if (instance == null) {
			instance = new LicenseChecker();
		}
		return instance;
	}

	/** Loads a licence; returns its status, negative when it is refused. */
	public int load(String licence) {
		// Every licence is refused, so isValid stays false and getLicenseType stays null.
		status = REFUSED;
		return status;
	}

	public boolean isValid() {
		return status == 0;
	}

	/** The licence type, null while no licence is accepted. */
	public String getLicenseType() {
		return null;
	}
}
