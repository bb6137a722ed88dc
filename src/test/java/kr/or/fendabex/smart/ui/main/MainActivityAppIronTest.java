package kr.or.fendabex.smart.ui.main;

import static kr.or.fendabex.smart.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ixvivia.appiron.android.AppIronTestSupport;

import java.nio.charset.StandardCharsets;

import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.server.IntroServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import yc.AppConfig;
import yc.AppUrls;

/** MainActivity's integrity step (AppIron) as IntroActivity starts the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAppIronTest {

    private IntroServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new IntroServer();
        AppUrls.setServerUrl(server.url());
        AppConfig.getInstance().startUrl = server.homeUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.mainWebView));
        await(() -> web.getLastLoadedUrl() != null || dialog() != null);
        return main;
    }

    @Test
    public void releaseSignedAppLoadsTheHomePage() {
        AppIronTestSupport.signAsRelease(context);
        MainActivity main = launch();
        assertEquals(server.homeUrl(), shadowOf((WebView) main.findViewById(R.id.mainWebView)).getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void otherwiseSignedAppShowsTheErrorAndEnds() {
        AppIronTestSupport.sign(context, "another certificate".getBytes(StandardCharsets.UTF_8), AppIronTestSupport.RELEASE_CERT);
        MainActivity main = launch();
        assertNull(shadowOf((WebView) main.findViewById(R.id.mainWebView)).getLastLoadedUrl());
        assertTrue(dialogText().contains("앱 위변조 검증에 실패했습니다"));
        clickConfirm();
        assertTrue(main.isFinishing());
    }
}
