package app.jsbridge;

import static kr.or.fendabex.smart.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import app.util.AppPrefs;
import app.util.BadgeHelper;
import com.google.gson.Gson;
import com.ixvivia.appiron.android.AppIronTestSupport;
import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.server.IntroServer;
import kr.or.fendabex.smart.ui.cert.CertListActivity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import yc.AppConfig;
import yc.AppUrls;

/** The page's side of the bridge: postMessage("method|data") and the @JavascriptInterface methods. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private IntroServer server;
    private MainActivity main;
    private ShadowWebView web;
    private WebBridge bridge;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new IntroServer();
        AppUrls.setServerUrl(server.url());
        AppConfig.getInstance().startUrl = server.homeUrl();
        AppConfig.getInstance().firstExec = true;
        AppIronTestSupport.signAsRelease(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf((WebView) main.findViewById(R.id.mainWebView));
        await(() -> server.homeUrl().equals(web.getLastLoadedUrl()));
        bridge = (WebBridge) web.getJavascriptInterface("webViewBridge");
        prefs = main.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts a message and hands back the javascript: call that went to the page. */
    private String post(String message) {
        bridge.postMessage(message);
        return web.getLastLoadedUrl();
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void preferencePairsComeBackToThePage() {
        for (String name : new String[] {"HomeCardGuide", "HomeCard", "PersonalMenu", "CompanyMenu", "Tutorial"}) {
            assertEquals("javascript:resultAppGet" + name + "()", post("get" + name));
            post("set" + name + "|v'" + name);
            assertEquals("javascript:resultAppGet" + name + "('v\\u0027" + name + "')", post("get" + name));
        }
        post("setLastLoginType|bio");
        assertEquals("javascript:resultAppGetLastLoginType('person','bio')", post("getLastLoginType"));
        post("reqPkiCompanyLogin");
        assertEquals(102, started().intent.getIntExtra("KEY_TYPE", 0));
        assertEquals("javascript:resultAppGetLastLoginType('company','bio')", post("getLastLoginType"));
        post("reqPkiLogin|n1");
        ShadowActivity.IntentForResult pki = started();
        assertEquals(CertListActivity.class.getName(), pki.intent.getComponent().getClassName());
        assertEquals(111, pki.requestCode);
        assertEquals("n1", pki.intent.getStringExtra("nonce"));
        assertEquals("javascript:resultAppGetLastLoginType('person','pki')", post("getLastLoginType"));
        post("reqPkiAuth");
        assertEquals(103, started().intent.getIntExtra("KEY_TYPE", 0));
        assertEquals("javascript:resultAppReqOpassRegID('')", post("reqOnepassRegID"));
        assertEquals("javascript:resultAppReqOpassRegStatus('N')", post("reqOnepassRegStatus"));
    }

    @Test
    public void onepassRegistrationStoresTheIdAndStopsAtTheHiddenDeviceIdName() {
        post("reqOnepassReg|user1");
        assertEquals("javascript:resultAppReqOpassRegID('user1')", post("reqOnepassRegID"));
        assertOnepassStopsAtTheDeviceId();
    }

    @Test
    public void onepassLoginStopsAtTheHiddenDeviceIdName() {
        post("reqOnepassAuth");
        assertOnepassStopsAtTheDeviceId();
    }

    @Test
    public void onepassDeregistrationStopsAtTheHiddenDeviceIdName() {
        post("reqOnepassDReg");
        assertOnepassStopsAtTheDeviceId();
    }

    /** The SDK reads the device id by a hidden name and throws; no result reaches the page. */
    private void assertOnepassStopsAtTheDeviceId() {
        String before = web.getLastLoadedUrl();
        try {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            fail("the SDK reads the device id by a hidden name");
        } catch (NullPointerException e) {
            assertEquals("getDeviceID", e.getStackTrace()[0].getMethodName());
        }
        assertEquals(before, web.getLastLoadedUrl());
    }

    @Test
    public void noShowPopupKeepsTodaysIdsOnly() {
        post("setNoShowPopup|7");
        post("setNoShowPopup|9");
        post("setNoShowPopup|7");
        assertEquals("javascript:resultAppGetNoShowPopup('7,9')", post("getNoShowPopup"));
        post("setNoShowNotiPopup|1");
        assertEquals("javascript:resultAppGetNoShowNotiPopup('1')", post("getNoShowNotiPopup"));

        prefs.edit().putString("getNoShowPopup", "20000101,3").commit();
        assertEquals("javascript:resultAppGetNoShowPopup()", post("getNoShowPopup"));
        post("setNoShowPopup|5");
        assertEquals(AppPrefs.getToday() + ",5", prefs.getString("getNoShowPopup", null));
    }

    @Test
    public void appInfoPermissionsAndStatusBar() {
        assertEquals("javascript:resultAppGetVersionCode('3030')", post("getVersionCode"));
        assertEquals("javascript:resultAppGetVersionInfo('3.0.30(3030)')", post("getVersionInfo"));
        assertEquals("javascript:resultAppGetPermissionStatus('on','off')", post("getPermissionStatus"));
        assertEquals("javascript:resultAppReqStoragePermissionOn('on')", post("reqStoragePermissionOn"));
        assertTrue(post("reqBioStatus").matches("javascript:resultAppReqBioStatus\\('-?\\d+'\\)"));

        post("reqLocationPermissionOn");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(301, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:resultAppReqLocationPermissionOn('on')", web.getLastLoadedUrl());
        assertEquals(main.getString(R.string.permission_get_success), ShadowToast.getTextOfLatestToast());

        post("reqStatusBarColor|ff0000");
        assertEquals(Color.RED, main.getWindow().getStatusBarColor());
    }

    @Test
    public void loadingMarketLogoutAndExit() {
        post("reqShowLoading|잠시만 기다려 주세요");
        assertEquals("잠시만 기다려 주세요", dialogText());
        post("reqHideLoading");
        assertNull(dialog());

        post("reqGoMarket");
        assertEquals(main.getString(R.string.need_browser_app_want_install), dialogText());
        clickConfirm();
        assertEquals(Uri.parse("market://details?id=kr.or.fendabex.smart"), shadowOf(main).getNextStartedActivity().getData());

        prefs.edit().putLong("login", 5L).commit();
        post("reqLogout");
        assertEquals(0L, prefs.getLong("login", -1));
        post("reqExitApp");
        assertTrue(main.isFinishing());
    }

    @Test
    public void completedLoginKeepsNumberAndDnAndSkipsEmptyOrNullParts() {
        post("completedLogin");
        post("completedLogin|null|null");
        post("completedLogin||");
        assertNull(prefs.getString("NpsNoPrefKey", null));
        assertNull(prefs.getString("pkiSubjectDNs", null));

        post("completedLogin|123|Y2497ZmN6ri464+ZLG89bnBz");
        post("completedLogin|null|Y2497ZmN6ri464+ZLG89bnBz");
        assertEquals("123", prefs.getString("NpsNoPrefKey", null));
        assertEquals("cn=홍길동,o=nps", prefs.getString("pkiLastLogin", null));
        String dns = prefs.getString("pkiSubjectDNs", null);
        assertEquals(dns.indexOf("cn=홍길동"), dns.lastIndexOf("cn=홍길동"));
        assertTrue(dns.contains("\"date\":\"" + AppPrefs.getToday() + "\""));
    }

    @Test
    public void sameCertificateLoggingInAgainIsRecordedOnce() {
        post("completedLogin|123|Y2497ZmN6ri464+ZLG89bnBz");
        post("completedLogin|123|Y2497ZmN6ri464+ZLG89bnBz");
        SubjectDn[] saved = new Gson().fromJson(prefs.getString("pkiSubjectDNs", null), SubjectDn[].class);
        assertEquals(1, saved.length);
        assertEquals("cn=홍길동,o=nps", saved[0].getSubjectDn());
    }

    @Test
    public void javascriptInterfaceMethods() {
        assertEquals("Y", bridge.checkAppFirstExec());
        assertEquals("N", bridge.checkAppFirstExec());
        assertEquals("Y", bridge.firstExecChk());
        assertEquals("N", bridge.firstExecChk());
        assertEquals(Build.VERSION.SDK_INT, bridge.getAndroidVer());
        assertEquals("3.0.30/", bridge.getAppVer());
        bridge.setTextZoom("120");
        assertEquals("120", bridge.getTextZoom());
        bridge.showToastMsg("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        bridge.setAppConfig("{\"file_upload_size\":5,\"file_upload_type\":[\"pdf\"],\"file_upload_imgtype\":[\"jpg\",\"png\"],"
                + "\"file_upload_imgsize\":[800,600],\"app_session_time\":600}");
        assertEquals(5 * 1024 * 1024, AppConfig.getInstance().maxUploadSize);
        assertEquals("png", AppConfig.getInstance().imgTypes[1]);
        assertEquals(600000L, AppConfig.getInstance().sessionTimeout);

        BadgeHelper.setBadgeCount(main, 3, 1);
        assertEquals(3, bridge.getBadge());
        assertEquals(0, bridge.setBadgeZero());
        assertEquals(0, bridge.getBadge());
        assertEquals("javascript:returnBadge('0')", web.getLastLoadedUrl());

        bridge.popupUrl("example.com");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("http://example.com"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        bridge.getADID();
        await(() -> "javascript:getADID('N','')".equals(web.getLastLoadedUrl()));

        bridge.callCertCenter("idv1");
        ShadowActivity.IntentForResult center = started();
        assertEquals(105, center.requestCode);
        assertEquals(102, center.intent.getIntExtra("KEY_VERIFY", 0));
    }

    @Test
    public void naverAndKakaoSignInGoThroughTheStandIns() {
        assertEquals("stand-in", bridge.getNaverVersionInfo());
        bridge.requestAppGetNaverAT();
        assertTrue(dialogText().startsWith("네이버 인증 로그인"));
        bridge.requestKakaoLogin();
        assertEquals("javascript:resultAppKakaoLogin('N', '카카오톡 설치후 이용하실 수 있습니다.')", web.getLastLoadedUrl());

        install("com.nhn.android.search");
        install("com.kakao.talk");
        bridge.requestAppGetNaverAT();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:resultAppNaverAT('fail', '"));
        bridge.requestKakaoLogin();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:resultAppKakaoLogin('N', '"));
    }

    private void install(String pkg) {
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
