package kr.or.fendabex.smart.ui.cert;

import static kr.or.fendabex.smart.ShellTestSupport.await;
import static kr.or.fendabex.smart.ShellTestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import app.jsbridge.WebBridge;
import app.util.AppPrefs;

import com.google.gson.Gson;
import com.ixvivia.appiron.android.AppIronTestSupport;

import java.nio.charset.StandardCharsets;

import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.server.IntroServer;
import kr.or.fendabex.smart.ui.main.MainActivity;

import model.SubjectDn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import yc.AppConfig;
import yc.AppUrls;

/**
 * The certificate jobs from the page's bridge. The keystore's licence stand-in refuses, so the
 * list ends empty (no CertStore) and the import at NT110.
 */
@RunWith(RobolectricTestRunner.class)
public class CertScreensTest {
    private IntroServer server;
    private Context context;
    private MainActivity main;
    private WebBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = new IntroServer();
        AppUrls.setServerUrl(server.url());
        AppConfig.getInstance().startUrl = server.homeUrl();
        // Loopback port 1 has no listener, so the import's relay connection fails and the screen
        // reports NT110.
        AppConfig.getInstance().pkiAddr = "127.0.0.1";
        AppConfig.getInstance().pkiPort = 1;
        context = RuntimeEnvironment.getApplication();
        // Without a release signature the integrity check fails and the home page never loads.
        AppIronTestSupport.signAsRelease(context);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is read only after the home page has loaded, so it is attached to the page
        // under test.
        await(() -> server.homeUrl().equals(web().getLastLoadedUrl()));
        bridge = (WebBridge) web().getJavascriptInterface("webViewBridge");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowWebView web() {
        return shadowOf((WebView) main.findViewById(R.id.mainWebView));
    }

    @Test
    public void pkiLoginListEndsEmptyAndThePageHearsTheFailure() {
        bridge.postMessage("reqPkiLogin|nonce-1");
        // postMessage hands its work to the main looper, and nothing is started until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(111, request.requestCode);
        assertEquals("nonce-1", request.intent.getStringExtra("nonce"));

        CertListActivity list = Robolectric.buildActivity(CertListActivity.class, request.intent).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.noData).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.certList).getVisibility());
        list.findViewById(R.id.confirmButton).performClick();
        assertEquals(CertImportActivity.class.getName(),
                shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

        list.findViewById(R.id.closeButton).performClick();
        assertTrue(list.isFinishing());
        // The list closed with RESULT_CANCELED, and that result reaches the page as 'fail'.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertTrue(web().getLastLoadedUrl(), web().getLastLoadedUrl().startsWith("javascript:resultAppReqPkiLogin('fail'"));
    }

    @Test
    public void importShowsTheRelayFailureNT110() {
        bridge.callCertImport();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(109, request.requestCode);

        Robolectric.buildActivity(CertImportActivity.class, request.intent).setup();
        await(() -> dialogText() != null);
        assertEquals("서버 연결에 실패했습니다. [NT110]", dialogText());
    }

    @Test
    public void restoredImportScreenSurvivesPauseAndResume() {
        // Passing a saved-state Bundle makes this a restored screen, which reports an interrupted
        // import; the pause and resume must keep that dialog up.
        Robolectric.buildActivity(CertImportActivity.class).setup(new Bundle()).pause().resume();
        assertEquals("인증서 가져오기가 중단되었습니다.", dialogText());
    }

    @Test
    public void completedLoginSavesTheDecodedSubjectDn() {
        String dn = "cn=홍길동()0012345,ou=TESTBANK,ou=personal4IB,o=yessign,c=KR";
        // NO_WRAP keeps line breaks out of the '|'-separated bridge message. The DN is in the
        // third field and the second is the literal "null".
        String encoded = Base64.encodeToString(dn.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        bridge.postMessage("completedLogin|null|" + encoded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dn, AppPrefs.getString(context, "pkiLastLogin"));
        SubjectDn[] saved = new Gson().fromJson(AppPrefs.getString(context, "pkiSubjectDNs"), SubjectDn[].class);
        // The newest subject DN is appended at the end of the saved JSON list.
        assertEquals(dn, saved[saved.length - 1].getDn());
    }
}
