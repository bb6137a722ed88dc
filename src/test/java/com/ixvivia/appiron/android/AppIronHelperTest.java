package com.ixvivia.appiron.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ed.AppIronHelper;
import od.AppIronListener;

/** The integrity step as MainActivity runs it: ed.AppIronHelper.startCheck(listener, context). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppIronHelperTest {

    private static final byte[] CERT = "release certificate".getBytes();

    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppIron.instance = null;
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(CERT)};
        info.applicationInfo.metaData = new Bundle();
    }

    private String check() throws Exception {
        AppIronHelper.startCheck(new AppIronListener() {
            @Override public void onStartAuth() { events.add("start"); }
            @Override public void onCompletedAuth(String errorMessage) {
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
                events.add(errorMessage);
            }
        }, app);
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("start", events.get(0));
        assertEquals("main", events.get(1));
        return events.get(2);
    }

    /** The release key as keytool prints a certificate's SHA-256 (AppIron upper-cases it). */
    private void declareReleaseKey(byte[] cert) throws Exception {
        StringBuilder key = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert)) key.append(String.format(":%02x", b));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APPIRON_RELEASE_KEY", key.substring(1));
    }

    @Test
    public void matchingSigningCertificatePasses() throws Exception {
        declareReleaseKey(CERT);
        assertEquals("", check());
    }

    @Test
    public void otherSigningCertificateFails() throws Exception {
        declareReleaseKey("another certificate".getBytes());
        assertNotEquals("", check());
    }
}
