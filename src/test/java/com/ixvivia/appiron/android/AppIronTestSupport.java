package com.ixvivia.appiron.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sets up the app's package for the AppIron integrity check under Robolectric (whose package has no
 * signature): the signing certificate, and the APPIRON_RELEASE_KEY the app declares. Screens that run
 * the check (MainActivity) need it in their tests.
 */
public final class AppIronTestSupport {

    public static final byte[] RELEASE_CERT = "release certificate".getBytes(StandardCharsets.UTF_8);

    private AppIronTestSupport() {
    }

    /** The app is signed with the release certificate it declares. */
    public static void signAsRelease(Context context) {
        sign(context, RELEASE_CERT, RELEASE_CERT);
    }

    /**
     * Signs the app with cert and declares releaseCert's SHA-256 (in keytool's "AB:CD:.." form) as
     * its release key; drops the AppIron instance, which keeps what it read at creation.
     */
    public static void sign(Context context, byte[] cert, byte[] releaseCert) {
        StringBuilder key = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(releaseCert)) {
                // Each byte becomes ":" plus two lower-case hex digits, and substring(1) drops the
                // first colon. For example, 0xab, 0xcd gives "ab:cd".
                key.append(String.format(":%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new AssertionError(e);
        }
        // The mutable record is edited so that later package-manager lookups see the signature and
        // metadata set here.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[] {new Signature(cert)};
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("APPIRON_RELEASE_KEY", key.substring(1));
        // Clearing the instance makes the next check read the signature and key set above.
        AppIron.instance = null;
    }
}
