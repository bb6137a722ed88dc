package kr.or.fendabex.smart.libraries.push;

import static kr.or.fendabex.smart.libraries.push.PushSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.webkit.WebView;

import com.ixvivia.appiron.android.AppIronTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;

import app.client.push.library.service.UPNSJobService;
import app.jsbridge.WebBridge;
import app.push.util.PushUtils;
import app.util.AppPrefs;
import app.util.BadgeHelper;
import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.ShellTestSupport;
import kr.or.fendabex.smart.libraries.push.receiver.NotificationLaunchReceiver;
import kr.or.fendabex.smart.ui.main.MainActivity;
import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import pushserver.PushStandInServer;
import yc.AppConfig;
import yc.AppUrls;

/**
 * The push jobs from the web page's side (postMessage through the bridge of a running MainActivity)
 * against the stand-in receiver server and MQTT broker.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String NPS_NO = "1234567";

    private PushStandInServer server;
    private Context context;
    private ActivityController<MainActivity> controller;
    private ShadowWebView web;
    private WebBridge bridge;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PushSdkTestSupport.resetSdk(context);
        PushSdkTestSupport.initRealm(context);
        server = new PushStandInServer();
        // The push receiver URL MainActivity hands the SDK at its start follows the server setting.
        AppUrls.setServerUrl(server.baseUrl());
        AppConfig.getInstance().startUrl = server.baseUrl() + "/home.html";
        AppIronTestSupport.signAsRelease(context);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        web = shadowOf((WebView) controller.get().findViewById(R.id.mainWebView));
        waitFor("home page", () -> web.getLastLoadedUrl() != null);
        bridge = (WebBridge) web.getJavascriptInterface("webViewBridge");
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        PushSdkTestSupport.resetSdk(context);
        server.close();
    }

    private String post(String message) {
        bridge.postMessage(message);
        return web.getLastLoadedUrl();
    }

    private String pushOn() throws Exception {
        post("reqPushOn|" + NPS_NO);
        waitFor("registration", () -> server.deviceOf(NPS_NO) != null);
        String psid = server.deviceOf(NPS_NO).psid;
        waitFor("subscription", () -> server.isSubscribed(psid));
        return psid;
    }

    @Test
    public void reqPushOnRegistersTheNpsNumberAndSubscribes() throws Exception {
        String psid = pushOn();

        assertEquals(server.receiverUrl(), PushUtils.getConfigString("RECEIVER_SERVER_URL", context));
        assertEquals(psid, PushUtils.getConfigString("UPNS_PSID", context));
        assertEquals(NPS_NO, PushUtils.getConfigString("CUID", context));
        assertEquals(NPS_NO, AppPrefs.getPrefString(context, "NpsNoPrefKey"));
        assertEquals("0000", server.calls("rcv_comm_configuration.ctl").get(0).resultCode);
    }

    @Test
    public void messageIsReportedAndShownInThePushDialog() throws Exception {
        String psid = pushOn();

        String seqno = server.send(NPS_NO, "공지", "본문입니다", "3");

        waitFor("read report", () -> !server.calls("rcv_register_sent_ack.ctl").isEmpty());
        PushStandInServer.Call ack = server.calls("rcv_register_sent_ack.ctl").get(0);
        assertEquals("0000", ack.resultCode);
        assertEquals(seqno, ack.params.get("SEQNO"));
        assertEquals(psid, ack.params.get("PSID"));
        waitFor("push dialog", () -> ShellTestSupport.dialog() != null);
        assertEquals("본문입니다", ShellTestSupport.dialogText());
        assertEquals(2, BadgeHelper.getBadgeCount(context)); // the shown message is not counted
    }

    @Test
    public void receivedMessagesAreListedAndRemovedByThePage() throws Exception {
        pushOn();
        server.send(NPS_NO, "첫 공지", "하나", "1");
        server.send(NPS_NO, "둘째 공지", "둘", "2");
        waitFor("two messages", () -> PushSdkTestSupport.storedMessages(NPS_NO).size() == 2);

        String list = post("requestAppPushList|" + NPS_NO);
        assertTrue(list, list.startsWith("javascript:responseAppPushList('[{\\u0022pid\\u0022:1,"));
        assertTrue(list, list.contains("첫 공지") && list.contains("둘째 공지"));
        assertEquals("javascript:responseAppPushList('[]')", post("requestAppPushList|9999999"));

        post("requestAppRemovePush|one");
        assertEquals(2, PushSdkTestSupport.storedMessages(NPS_NO).size());
        post("requestAppRemovePush|1");
        list = post("requestAppPushList|" + NPS_NO);
        assertTrue(list, !list.contains("첫 공지") && list.contains("둘째 공지"));
    }

    @Test
    public void tappedNotificationOpensTheMessageInTheRunningApp() throws Exception {
        pushOn();
        // The app is in the background: the message goes to the status bar.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));

        server.send(NPS_NO, "점검 안내", "내일 점검합니다", "1");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        Intent[] saved = shadowOf(shown.contentIntent).getSavedIntents();
        NotificationLaunchReceiver launcher =
                Robolectric.buildActivity(NotificationLaunchReceiver.class, saved[saved.length - 1]).create().get();

        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        controller.newIntent(opened);
        waitFor("push dialog", () -> ShellTestSupport.dialog() != null);
        assertEquals("내일 점검합니다", ShellTestSupport.dialogText());
    }

    @Test
    public void reqPushOffUnregistersAndDisconnects() throws Exception {
        String psid = pushOn();

        post("reqPushOff");

        waitFor("delete service", () -> server.deviceOf(NPS_NO) == null);
        waitFor("disconnect", () -> !server.isConnected(psid));
        // the SDK clears the PSID, then the CUID, on its own thread
        waitFor("psid and cuid cleared", () -> PushUtils.getConfigString("UPNS_PSID", context).isEmpty()
                && PushUtils.getConfigString("CUID", context).isEmpty());
    }

    @Test
    public void afterARestartOfTheDeviceTheLinkComesBack() throws Exception {
        String psid = pushOn();
        PushSdkTestSupport.resetSdk(context); // a fresh process: no SDK state, no connection
        waitFor("disconnect", () -> !server.isConnected(psid));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        waitFor("subscription", () -> server.isSubscribed(psid));
        assertEquals(1, server.calls("new_rcv_register_service_and_user.ctl").size());
    }

    @Test
    public void expiredAuthorizationKeyIsRenewedOnce() throws Exception {
        pushOn();
        int keysIssued = server.calls("asking_authorization.ctl").size();
        server.expireAuthKeys();

        post("reqPushOff");

        waitFor("delete service", () -> server.deviceOf(NPS_NO) == null);
        List<PushStandInServer.Call> deletes = server.calls("rcv_delete_service.ctl");
        assertEquals(2, deletes.size());
        assertEquals("40100", deletes.get(0).resultCode);
        assertEquals("0000", deletes.get(1).resultCode);
        assertEquals(keysIssued + 1, server.calls("asking_authorization.ctl").size());
    }

    @Test
    public void initWithoutItsManifestAssetIsDoneAgainOnceTheAssetIsThere() throws Exception {
        PushSdkTestSupport.resetSdk(context); // a fresh process: the SDK not yet initialised
        PushUtils.putUserConfigString("KEY_MANIFEST_FILE", "res/Missing.xml", context);

        PushHandler.getInstance().init(context);

        assertFalse(PushHandler.initialized);
        PushUtils.putUserConfigString("KEY_MANIFEST_FILE", "res/Manifest.xml", context);
        assertEquals("UPNS", PushHandler.getInstance().getConfig(context).getPushType());
        assertTrue(PushHandler.initialized);
    }

    private String pushOnAndDropTheLink() throws Exception {
        String psid = pushOn();
        UPNSJobService.mqttClient.disconnectForcibly(0, 100);
        waitFor("disconnect", () -> !server.isConnected(psid));
        return psid;
    }

    @Test
    public void aDroppedLinkComesBackWhenTheNetworkReturns() throws Exception {
        String psid = pushOnAndDropTheLink();

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor("subscription", () -> server.isSubscribed(psid));
    }

    @Test
    public void aDroppedLinkComesBackAtTheScheduledReconnect() throws Exception {
        String psid = pushOnAndDropTheLink();
        UPNSJobService.getInstance().resetLastConnectTime(); // the timer fires 30 s or more after the connect

        UPNSJobService.getInstance().reconnect(context); // what the reconnect timer runs

        waitFor("subscription", () -> server.isSubscribed(psid));
    }
}
