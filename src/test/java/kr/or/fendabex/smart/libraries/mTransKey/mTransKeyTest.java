package kr.or.fendabex.smart.libraries.mTransKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.jsbridge.JsBridge;
import app.update.AppConfig;

import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.TransKeyCipher;

import java.net.ServerSocket;

import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import yc.AppUrls;

/**
 * The secure keypad from the page: webViewBridge.callmTransKey() starts mTransKey for request 131
 * with the intent of KeypadIntents, and MainActivity.onActivityResult(131) answers the page.
 */
@RunWith(RobolectricTestRunner.class)
public class mTransKeyTest {

    private MainActivity main;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free local port. The socket closes when the try block ends, so the server
        // URL names a port this test no longer listens on.
        try (ServerSocket unused = new ServerSocket(0)) {
            AppUrls.setServerUrl("http://127.0.0.1:" + unused.getLocalPort());
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf((WebView) main.findViewById(R.id.mainWebView));
    }

    /**
     * Job 1: the keypad refuses its licence (RESULT_CANCELED, mTK_errorMessage) and mTransKey.onCreate
     * then stops at Global.debug, whose class initialiser splits a hidden string; MainActivity sends the
     * page nothing for a cancelled keypad.
     */
    @Test
    public void callmTransKeyEndsAtLicenceRefusalAndGlobal() {
        ((JsBridge) web.getJavascriptInterface("webViewBridge")).callmTransKey();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(131, started.requestCode);
        assertEquals(mTransKey.class.getName(), started.intent.getComponent().getClassName());

        // Set true so that finding it false afterwards shows onCreate ran as far as clearing it.
        AppConfig.lockEnabled = true;
        ActivityController<mTransKey> controller = Robolectric.buildActivity(mTransKey.class, started.intent);
        // Throwable is caught because the stop may come as an Error wrapped by the lifecycle call,
        // not as an Exception.
        Throwable stop = null;
        try {
            controller.create();
        } catch (Throwable t) {
            stop = t;
        }
        // Walks the cause chain to the initialiser error. If there is none, stop ends null and
        // assertNotNull fails.
        while (stop != null && !(stop instanceof ExceptionInInitializerError)) {
            stop = stop.getCause();
        }
        assertNotNull("Global's initialiser stops onCreate", stop);
        assertTrue(stop.getCause() instanceof ArrayIndexOutOfBoundsException);
        assertEquals("onCreate ran up to Global.debug", false, AppConfig.lockEnabled);

        // The controller still hands out the activity even though create() threw.
        mTransKey keypad = controller.get();
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
        Intent result = shadowOf(keypad).getResultIntent();
        assertEquals("-1", result.getStringExtra("mTK_errorMessage"));

        // A cancelled result must load nothing, so the last URL has to stay as it is now.
        String page = web.getLastLoadedUrl();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, result);
        // Anything onActivityResult posts runs here, before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, web.getLastLoadedUrl());
    }

    /**
     * Job 2 in MainActivity's way, behind the licence check: a keypad result of one SEED block under
     * the keypad's key reaches getDecryptCipherDataEx, whose HMAC algorithm is hidden, so the page is
     * told the decoding failed.
     */
    @Test
    public void keypadResultStopsAtTheHiddenHmacInMainActivity() {
        ((JsBridge) web.getJavascriptInterface("webViewBridge")).callmTransKey();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        // A fresh SEED key, generated per run, which travels with the result as mTK_secureKey.
        TransKeyCipher keypad = new TransKeyCipher("SEED");
        keypad.generateSecureKey();
        // 16 bytes make one SEED block. Only the first two bytes are set and the rest stay zero.
        byte[] space = new byte[16];
        space[0] = 6;
        space[1] = 37;
        String cipherData = CipherStrings.asHexString(keypad.encryptData(space, 16));
        Intent result = new Intent()
                .putExtra("mTK_cipherDataEx", "00000000000000000000000000000000" + cipherData)
                .putExtra("mTK_secureKey", keypad.getSecureKey())
                .putExtra("mTK_dataLength", 1);
        // Sending started.intent back routes the result to onActivityResult with request code 131.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:resultmTransKey('plainData decode fail...')", web.getLastLoadedUrl());
    }
}
