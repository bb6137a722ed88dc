package kr.or.fendabex.smart.libraries.mTransKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.update.AppConfig;

import keypad.KeypadIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 1: the keypad intent of JsBridge.callmTransKey starts mTransKey. The keypad licence is
 * refused (RESULT_CANCELED with mTK_errorMessage), and mTransKey.onCreate then stops at
 * Global.debug, whose class initialiser splits a hidden string.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class mTransKeyTest {

    @Test
    public void callmTransKeyIntentEndsAtLicenceRefusalAndGlobal() {
        AppConfig.lockEnabled = true;
        Intent intent = KeypadIntents.createIntent(RuntimeEnvironment.getApplication(), 4, 2,
                "주민등록번호 뒷자리 입력", "", 7, "7자리까지 입력 가능합니다.", 7, "7자리까지 입력 가능합니다.",
                5, 20, false, new byte[20]);
        assertEquals(mTransKey.class.getName(), intent.getComponent().getClassName());

        ActivityController<mTransKey> controller = Robolectric.buildActivity(mTransKey.class, intent);
        Throwable stop = null;
        try {
            controller.create();
        } catch (Throwable t) {
            stop = t;
        }
        while (stop != null && !(stop instanceof ExceptionInInitializerError)) {
            stop = stop.getCause();
        }
        assertNotNull("Global's initialiser stops onCreate", stop);
        assertTrue(stop.getCause() instanceof ArrayIndexOutOfBoundsException);

        mTransKey activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("-1", result.getStringExtra("mTK_errorMessage"));
        assertFalse(result.hasExtra("mTK_cipherDataEx"));
        assertFalse("onCreate ran up to Global.debug", AppConfig.lockEnabled);
    }
}
