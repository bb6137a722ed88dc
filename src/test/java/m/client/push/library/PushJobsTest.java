package m.client.push.library;

import static m.client.push.library.PushSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.model.NotiData;
import app.push.util.PushUtils;
import app.util.AppPrefs;
import pushserver.PushStandInServer;

/** The push jobs against the stand-in receiver server and MQTT broker, driven as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobsTest {

    private static final String NPS_NO = "1234567";

    private PushStandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PushSdkTestSupport.resetSdk(context);
        PushSdkTestSupport.initRealm(context);
        server = new PushStandInServer();
        // What MainActivity does at every start: hand the SDK the receiver server URL.
        PushManager.getInstance().initWithConfig(context,
                new JSONObject().put("CUSTOM_RECEIVER_SERVER_URL", server.receiverUrl()));
    }

    @After
    public void tearDown() throws Exception {
        PushSdkTestSupport.resetSdk(context);
        server.close();
    }

    /** Registers the NPS number as the web page's "reqPushOn" does and waits for the MQTT subscription. */
    private String pushOn() throws Exception {
        PushManager.getInstance().registerService(context, NPS_NO, "홍길동");
        AppPrefs.saveSP(context, "NpsNoPrefKey", NPS_NO);
        waitFor("registration", () -> server.deviceOf(NPS_NO) != null);
        String psid = server.deviceOf(NPS_NO).psid;
        waitFor("subscription", () -> server.isSubscribed(psid));
        return psid;
    }

    @Test
    public void registerStoresPsidAndSubscribes() throws Exception {
        String psid = pushOn();

        assertEquals("홍길동", server.deviceOf(NPS_NO).cname);
        assertEquals(psid, PushUtils.getConfigString("UPNS_PSID", context));
        assertEquals(NPS_NO, PushUtils.getConfigString("CUID", context));
        assertEquals("0000", server.calls("rcv_comm_configuration.ctl").get(0).resultCode);
    }

    @Test
    public void receivedMessageIsReportedStoredAndNotified() throws Exception {
        String psid = pushOn();

        String seqno = server.send(NPS_NO, "공지", "본문입니다", "3");

        waitFor("read report", () -> !server.calls("rcv_register_sent_ack.ctl").isEmpty());
        PushStandInServer.Call ack = server.calls("rcv_register_sent_ack.ctl").get(0);
        assertEquals("0000", ack.resultCode);
        assertEquals(seqno, ack.params.get("SEQNO"));
        assertEquals(psid, ack.params.get("PSID"));

        List<NotiData> rows = PushSdkTestSupport.storedMessages(NPS_NO);
        assertEquals(1, rows.size());
        assertEquals("공지", rows.get(0).getTitle());
        assertEquals("본문입니다", rows.get(0).getBody());
        assertEquals("20240101120000", rows.get(0).getSendDate());

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("공지", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("본문입니다", shown.get(0).extras.getString(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void unregisterTellsServerAndDisconnects() throws Exception {
        String psid = pushOn();

        PushManager.getInstance().unregisterService(context);

        waitFor("delete service", () -> server.deviceOf(NPS_NO) == null);
        waitFor("disconnect", () -> !server.isConnected(psid));
        waitFor("psid cleared", () -> PushUtils.getConfigString("UPNS_PSID", context).isEmpty());
        assertEquals("", PushUtils.getConfigString("CUID", context));
    }

    @Test
    public void expiredAuthorizationKeyIsRenewedOnce() throws Exception {
        pushOn();
        int keysIssued = server.calls("asking_authorization.ctl").size();
        server.expireAuthKeys();

        PushManager.getInstance().unregisterService(context);

        waitFor("delete service", () -> server.deviceOf(NPS_NO) == null);
        List<PushStandInServer.Call> deletes = server.calls("rcv_delete_service.ctl");
        assertEquals(2, deletes.size());
        assertEquals("40100", deletes.get(0).resultCode);
        assertEquals("0000", deletes.get(1).resultCode);
        assertEquals(keysIssued + 1, server.calls("asking_authorization.ctl").size());
    }
}
