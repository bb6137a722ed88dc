package com.ixvivia.appiron.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private String check() throws Exception {
        // The listener records the start, which looper runs the completion, and the error message,
        // giving three events.
        AppIronHelper.startCheck(new AppIronListener() {
            @Override public void onStartAuth() { events.add("start"); }
            @Override public void onCompletedAuth(String errorMessage) {
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
                events.add(errorMessage);
            }
        }, app);
        // This polls up to 100 × 20 ms = 2 s, idling the main looper each round so callbacks
        // posted there run. It stops once three events are recorded.
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("start", events.get(0));
        assertEquals("main", events.get(1));
        return events.get(2);
    }

    @Test
    public void matchingSigningCertificatePasses() throws Exception {
        AppIronTestSupport.signAsRelease(app);
        // An empty message means the check passed; any other text is a failure.
        assertEquals("", check());
    }

    @Test
    public void otherSigningCertificateFails() throws Exception {
        // The app is signed with a different certificate while RELEASE_CERT is still declared as
        // the release key.
        AppIronTestSupport.sign(app, "another certificate".getBytes(StandardCharsets.UTF_8), AppIronTestSupport.RELEASE_CERT);
        assertNotEquals("", check());
    }
}
