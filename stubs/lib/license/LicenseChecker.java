// Stand-in for license.LicenseChecker, the keystore vendor's licence module (outside code that
// no registry serves). It always refuses: no licence file ships and no key is made, so
// LicenseManager keeps the refusal and CertStore/IcrClient stay unlicensed.
package license;

import android.content.Context;

public class LicenseChecker {
    /** The refusal code LicenseManager starts from (no valid licence). */
    public static final int REFUSED = -8010;

    private static LicenseChecker instance;

    private LicenseChecker() {
    }

    public static synchronized LicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseChecker();
        }
        return instance;
    }

    public int checkLicense(String licenseFileName) {
        return REFUSED;
    }

    public boolean doubleCheckLicense() {
        return false;
    }

    public String getLicenseOptions() {
        return null;
    }
}
