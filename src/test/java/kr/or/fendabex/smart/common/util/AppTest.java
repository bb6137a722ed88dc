package kr.or.fendabex.smart.common.util;

import static org.junit.Assert.*;

import common.DebugLogger;
import common.Logger;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateTurnsLoggingOffAndConfiguresRealm() {
        // The flags are set true first, so the asserts below prove that onCreate turns them off.
        Logger.enabled = true;
        DebugLogger.setEnabled(true);
        app.update.AppConfig.enabled = true;
        app.apps.ToastHelper.enabled = true;

        ((App) RuntimeEnvironment.getApplication()).onCreate();

        assertFalse(Logger.enabled);
        assertFalse(app.update.AppConfig.enabled);
        assertFalse(app.apps.ToastHelper.enabled);
        // This only works after onCreate has set the default Realm configuration. The instance is
        // closed so it is not left open for later tests.
        Realm realm = Realm.getDefaultInstance();
        assertEquals("pushlist.realm", realm.getConfiguration().getRealmFileName());
        realm.close();
    }
}
