package kr.or.fendabex.smart.libraries.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.AppPrefs;
import kr.or.fendabex.smart.ui.intro.IntroActivity;
import callback.MqttCallbackHandler;
import kr.or.fendabex.smart.libraries.push.PushSdkTestSupport;
import m.client.push.library.PushHandler;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import java.nio.charset.StandardCharsets;

/** What the app does with an arrived message: store, notify, and open it from the notification. */
@RunWith(RobolectricTestRunner.class)
public class MessageArrivedReceiverTest {

    private Context context;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PushSdkTestSupport.resetSdk(context);
        // Each test starts with an empty push list store.
        PushSdkTestSupport.initRealm(context);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        // Work posted during the test runs before the SDK state is reset.
        shadowOf(Looper.getMainLooper()).idle();
        PushSdkTestSupport.resetSdk(context);
    }

    private void arrive(String payload) {
        // onReceive is called directly, not through a broadcast. The action is built from the
        // package name.
        new MessageArrivedReceiver().onReceive(context,
                new Intent(context.getPackageName() + ".UPNS_MESSAGE_ARRIVED").putExtra("JSON", payload));
    }

    @Test
    public void tappedNotificationOpensIntroWithTheMessage() throws Exception {
        arrive(PushSdkTestSupport.payload("21", "점검 안내", "내일 점검합니다", "1"));

        // get(0) throws if nothing was shown, so the test fails here in that case.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent[] saved = shadowOf(shown.contentIntent).getSavedIntents();
        // The last saved intent is the one the tap delivers.
        Intent tap = saved[saved.length - 1];
        NotificationLaunchReceiver launcher =
                Robolectric.buildActivity(NotificationLaunchReceiver.class, tap).create().get();

        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ACTION_PUSH_MESSAGE", opened.getStringExtra("action"));
        // MESSAGE holds JSON whose own MESSAGE member is a JSON string, so the title takes two
        // parses.
        JSONObject message = new JSONObject(opened.getStringExtra("MESSAGE"));
        assertEquals("점검 안내", new JSONObject(message.getString("MESSAGE")).getString("title"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void messageWithoutBadgeIsDropped() throws Exception {
        // With an NPS number saved, a kept message would be stored. Zero stored therefore shows
        // the missing badge caused the drop.
        AppPrefs.saveSP(context, "NpsNoPrefKey", "1234567");

        arrive(PushSdkTestSupport.payload("22", "제목", "본문", null));

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(0, PushSdkTestSupport.storedMessages("1234567").size());
    }

    @Test
    public void withoutNpsNumberTheMessageIsShownButNotStored() throws Exception {
        // This test saves no NPS number. Both the empty key and the number are checked below to
        // show nothing was stored.
        arrive(PushSdkTestSupport.payload("23", "제목", "본문", "1"));

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification text carries the title, not the body.
        assertEquals("제목", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, PushSdkTestSupport.storedMessages("").size());
        assertEquals(0, PushSdkTestSupport.storedMessages("1234567").size());
    }

    @Test
    public void aSequenceNumberBeyondIntStillShowsTheNotification() throws Exception {
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so an int parse of it fails. A
        // notification must appear all the same.
        arrive(withSeqno(PushSdkTestSupport.payload("24", "제목", "본문", "1"), "3000000000"));

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        // Distinct sequence numbers. Each notification's intent must still carry its own message,
        // not one that a later arrival overwrote.
        arrive(withSeqno(PushSdkTestSupport.payload("25", "첫 번째", "본문", "1"), "25"));
        arrive(withSeqno(PushSdkTestSupport.payload("26", "두 번째", "본문", "1"), "26"));

        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(2, all.size());
        for (Notification shown : all) {
            Intent[] saved = shadowOf(shown.contentIntent).getSavedIntents();
            // The tapped intent carries the message under PushMessage, while the intent it opens
            // carries it under MESSAGE.
            JSONObject message = new JSONObject(saved[saved.length - 1].getStringExtra("PushMessage"));
            assertEquals(shown.extras.getString(Notification.EXTRA_TEXT),
                    new JSONObject(message.getString("MESSAGE")).getString("title"));
        }
    }

    private static String withSeqno(String payload, String seqno) throws Exception {
        // Adds mps.seqno next to the top-level SEQNO and leaves SEQNO unchanged.
        return new JSONObject(payload).put("mps", new JSONObject().put("seqno", seqno)).toString();
    }

    @Test
    public void aRepeatedSequenceNumberReachesTheAppOnce() throws Exception {
        AppPrefs.saveSP(context, "NpsNoPrefKey", "1234567");
        PushHandler.getInstance().init(context); // the app initialises the SDK before any connect
        // The callback is driven directly, with no broker in between.
        MqttCallbackHandler callback = new MqttCallbackHandler(context);

        callback.messageArrived("PS1", mqtt(PushSdkTestSupport.payload("31", "첫 번째", "본문", "1")));
        // The same seqno 31 again. Only 31 and 32 may be stored, making 2.
        callback.messageArrived("PS1", mqtt(PushSdkTestSupport.payload("31", "첫 번째", "본문", "1")));
        callback.messageArrived("PS1", mqtt(PushSdkTestSupport.payload("32", "두 번째", "본문", "1")));
        // Storing that the callback posts runs here, before the count.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, PushSdkTestSupport.storedMessages("1234567").size());
    }

    private static MqttMessage mqtt(String payload) {
        // UTF-8 keeps the Korean text intact in the MQTT payload.
        return new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
    }
}
