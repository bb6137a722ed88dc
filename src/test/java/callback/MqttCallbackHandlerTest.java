package callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.util.AppPrefs;
import m.client.push.library.PushHandler;
import m.client.push.library.PushSdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MqttCallbackHandlerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PushSdkTestSupport.resetSdk(context);
        PushSdkTestSupport.initRealm(context);
        AppPrefs.saveSP(context, "NpsNoPrefKey", "1234567");
        PushHandler.getInstance().init(context); // the app initialises the SDK before any connect
    }

    @After
    public void tearDown() throws Exception {
        PushSdkTestSupport.resetSdk(context);
    }

    private static MqttMessage message(String seqno, String title) throws Exception {
        return new MqttMessage(PushSdkTestSupport.payload(seqno, title, "본문", "1").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aRepeatedSequenceNumberIsDeliveredOnce() throws Exception {
        MqttCallbackHandler handler = new MqttCallbackHandler(context);

        handler.messageArrived("PS1", message("31", "첫 번째"));
        handler.messageArrived("PS1", message("31", "첫 번째"));
        handler.messageArrived("PS1", message("32", "두 번째"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, PushSdkTestSupport.storedMessages("1234567").size());
    }
}
