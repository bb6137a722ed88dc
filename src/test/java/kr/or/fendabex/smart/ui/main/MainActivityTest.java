package kr.or.fendabex.smart.ui.main;

import static kr.or.fendabex.smart.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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

    private MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.mainWebView));
        await(() -> server.homeUrl().equals(web.getLastLoadedUrl()) || dialog() != null);
        return main;
    }

    static ShadowWebView web(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.mainWebView));
    }

    @Test
    public void startLoadsTheHomePageAfterTheIntegrityCheck() {
        MainActivity main = launch(new Intent(context, MainActivity.class));
        assertEquals(server.homeUrl(), web(main).getLastLoadedUrl());
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(context.getString(R.string.default_notification_channel_id)));
        assertNotNull(web(main).getJavascriptInterface("webViewBridge"));
    }
}
