package kr.or.fendabex.smart.ui.main;

import static kr.or.fendabex.smart.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import app.jsbridge.WebBridge;
import com.ixvivia.appiron.android.AppIronTestSupport;
import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.server.IntroServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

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
        // Release signing lets the integrity check pass. The failure test re-signs other bytes
        // with the release certificate.
        AppIronTestSupport.signAsRelease(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.mainWebView));
        // the loading popup stays up while the integrity check runs in the background
        String loading = context.getString(R.string.loading_message);
        // Returns on the home page or on any dialog other than the loading popup, such as the
        // integrity failure.
        await(() -> server.homeUrl().equals(web.getLastLoadedUrl()) || (dialog() != null && !loading.equals(dialogText())));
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

    private MainActivity launch() {
        return launch(new Intent(context, MainActivity.class));
    }

    @Test
    public void integrityFailureShowsTheDialogThenExits() {
        AppIronTestSupport.sign(context, "other".getBytes(), AppIronTestSupport.RELEASE_CERT);
        MainActivity main = launch();
        assertTrue(dialogText().startsWith("앱 위변조 검증에 실패했습니다."));
        assertNotEquals(server.homeUrl(), web(main).getLastLoadedUrl());
        clickConfirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchActionsAreHandled() {
        MainActivity main = launch(new Intent(context, MainActivity.class)
                .putExtra("action", "ACTION_EXTERNAL").putExtra("param", "UM_1.do"));
        assertEquals(context.getString(R.string.external_launch_info), dialogText());
        clickConfirm();
        // A relative page_url is loaded under the service host.
        assertEquals("https://ma.service.example/UM_1.do", web(main).getLastLoadedUrl());

        main = launch(new Intent(context, MainActivity.class)
                .putExtra("action", "ACTION_NPS_APP_SCHEME").putExtra("param", "{\"a\":1}"));
        clickConfirm();
        assertEquals("javascript:appScheme({\"a\":1})", web(main).getLastLoadedUrl());

        // MESSAGE holds JSON whose title and body are an escaped JSON string. A page_url in the
        // body decides the page loaded on confirm.
        String message = "{\"MESSAGE\":\"{\\\"title\\\":\\\"T\\\",\\\"body\\\":\\\"see jsp?page_url=PG_1.do now\\\"}\"}";
        main = launch(new Intent(context, MainActivity.class)
                .putExtra("action", "ACTION_PUSH_MESSAGE").putExtra("MESSAGE", message));
        // The title is shown behind a fixed "[안내 요약]" prefix and a newline.
        assertEquals("[안내 요약]\n T", ((TextView) dialog().findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("see jsp?page_url=PG_1.do now", dialogText());
        clickConfirm();
        assertEquals("https://ma.service.example/PG_1.do", web(main).getLastLoadedUrl());
    }

    @Test
    public void failedPageAsksToRetryOrExit() {
        MainActivity main = launch();
        WebView view = main.findViewById(R.id.mainWebView);
        WebViewClient client = web(main).getWebViewClient();
        client.onPageStarted(view, server.homeUrl(), null);
        assertEquals(context.getString(R.string.loading_message), dialogText());
        // the loading popup's 60 s timeout: the task its scheduler runs closes it
        assertNotNull(ReflectionHelpers.getField(main, "loadingTimeoutFuture"));
        ((Runnable) ReflectionHelpers.getField(main, "loadingTimeoutTask")).run();
        // The timeout task was run directly instead of waited for. This relies on the private
        // field names loadingTimeoutFuture and loadingTimeoutTask.
        assertNull(dialog());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(view, -2, "down", server.homeUrl());
        assertEquals(context.getString(R.string.not_access_server_and_retry), dialogText());
        clickConfirm();
        // Confirm reloads the failed page, and cancel ends the app.
        assertEquals(server.homeUrl(), web(main).getLastLoadedUrl());
        client.onReceivedError(view, -2, "down", server.homeUrl());
        clickCancel();
        assertTrue(main.isFinishing());
    }

    @Test
    public void popupWindowsOpenWithTheBridgeAndClose() {
        MainActivity main = launch();
        WebView view = main.findViewById(R.id.mainWebView);
        WebChromeClient chrome = web(main).getWebChromeClient();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        // WebView hands onCreateWindow a WebViewTransport in the message. The popup is added
        // beside the main view in the same container.
        msg.obj = view.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(view, false, true, msg));
        ViewGroup container = (ViewGroup) view.getParent();
        assertEquals(2, container.getChildCount());
        WebView popup = (WebView) container.getChildAt(1);
        assertNotNull(shadowOf(popup).getJavascriptInterface("webViewBridge"));
        chrome.onCloseWindow(popup);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() throws Exception {
        MainActivity main = launch();
        WebView view = main.findViewById(R.id.mainWebView);
        WebChromeClient chrome = web(main).getWebChromeClient();
        boolean[] answer = new boolean[2];
        assertTrue(chrome.onJsAlert(view, "u", "hello", jsResult(answer, 0)));
        assertEquals("hello", dialogText());
        clickConfirm();
        assertTrue(chrome.onJsConfirm(view, "u", "sure?", jsResult(answer, 1)));
        clickCancel();
        assertTrue(answer[0]);
        assertFalse(answer[1]);
    }

    /** A JsResult whose answer lands in answer[i]. */
    private static JsResult jsResult(boolean[] answer, int i) throws Exception {
        // JsResult's only constructor takes this hidden ResultReceiver interface. The proxy
        // records getResult() when the dialog confirms or cancels.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver},
                (p, m, a) -> { answer[i] = ((JsResult) a[0]).getResult(); return null; });
        return (JsResult) JsResult.class.getConstructor(receiver).newInstance(r);
    }

    @Test
    public void geolocationPromptTurnsGpsOnThenAnswers() {
        MainActivity main = launch();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = context.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Boolean[] allowed = new Boolean[1];
        // GPS is off, so the prompt first opens location settings (303). Once GPS is on, the
        // origin is allowed even though settings returned RESULT_CANCELED.
        web(main).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://o", (origin, allow, retain) -> allowed[0] = allow);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(303, settings.requestCode);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void backKeyGoesHomeThenAsksThenExits() {
        MainActivity main = launch();
        WebView view = main.findViewById(R.id.mainWebView);
        view.loadUrl(server.url() + "/login.html");
        // With history cleared, back cannot go back. The first press loads home, the second shows
        // the exit toast and the third finishes.
        view.clearHistory();
        main.onBackPressed();
        assertEquals(server.homeUrl(), web(main).getLastLoadedUrl());
        main.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyAfterLoginGoesToThePreviousPage() {
        MainActivity main = launch();
        WebView view = main.findViewById(R.id.mainWebView);
        web(main).pushEntryToHistory(server.homeUrl());
        web(main).pushEntryToHistory("https://www.example.com/");
        view.loadUrl("https://www.example.com/");
        ((WebBridge) web(main).getJavascriptInterface("webViewBridge")).postMessage("completedLogin");
        // After completedLogin, back follows the WebView history (one goBack) instead of loading
        // home.
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        assertEquals(1, web(main).getGoBackInvocations());
    }

    @Test
    public void downloadsGoToTheDownloadManager() {
        MainActivity main = launch();
        DownloadListener listener = web(main).getDownloadListener();
        // The title is taken from the fileName query parameter, not from the URL path.
        listener.onDownloadStart(server.url() + "/file?fileName=a.pdf", "ua", "attachment", "application/pdf", 10);
        DownloadManager dm = context.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("a.pdf", shadowOf(shadowOf(dm).getRequest(0)).getTitle().toString());
    }

    @Test
    public void fileChooserReturnsThePickedFile() {
        MainActivity main = launch();
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        web(main).getWebChromeClient().onShowFileChooser(main.findViewById(R.id.mainWebView), callback, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(120, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(Uri.parse("content://x/1"), picked[0][0]);
    }

    @Test
    public void resultsOfOtherScreensGoBackToThePage() {
        MainActivity main = launch();
        WebBridge bridge = (WebBridge) web(main).getJavascriptInterface("webViewBridge");
        bridge.callCertCenter();
        // 106 with no data reaches the cert-center page as SUCCESS.
        answer(main, 106, null);
        assertEquals("javascript:completeCertSign('SUCCESS')", web(main).getLastLoadedUrl());
        bridge.postMessage("reqPkiCompanyLogin");
        // KEY_TYPE picks the page callback: 102 for company login, 103 for auth. A cancel sends
        // 'fail' with empty fields.
        answer(main, 106, new Intent().putExtra("KEY_TYPE", 102)
                .putExtra("signMsg", "S").putExtra("vidRandom", "V").putExtra("subjectDN", "cn=a"));
        assertEquals("javascript:resultAppReqPkiCompanyLogin('success','S','V','cn=a')", web(main).getLastLoadedUrl());
        bridge.postMessage("reqPkiAuth");
        answer(main, Activity.RESULT_CANCELED, new Intent().putExtra("KEY_TYPE", 103));
        assertEquals("javascript:resultAppReqPkiAuth('fail','','','')", web(main).getLastLoadedUrl());
        main.onOnepassResult(3, 0, "ok", "key");
        assertEquals("javascript:resultAppReqOpassLogin('0','ok','key')", web(main).getLastLoadedUrl());
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smartnps://naverSignV3?txId=a b")));
        // The space in txId reaches the page as '+'.
        assertEquals("javascript:resultAppNaverTxId('a+b')", web(main).getLastLoadedUrl());
    }

    /** The screen the page started hands its result back to the main screen. */
    private static void answer(MainActivity main, int resultCode, Intent data) {
        // Consumes the next started activity, so each call answers the screen started by the call
        // just before it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, resultCode, data);
    }
}
