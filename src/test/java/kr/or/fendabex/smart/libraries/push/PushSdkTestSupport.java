package kr.or.fendabex.smart.libraries.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.eclipse.paho.client.mqttv3.MqttClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import app.client.push.library.service.PushRegistrar;
import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import app.client.push.library.service.UPNSJobService;
import app.push.util.PushUtils;
import app.push.util.SecureStorage;
import model.NotiData;
import io.realm.Realm;
import kr.or.fendabex.smart.ui.main.MainActivity;

/**
 * The push SDK keeps its state in statics (handler, config, MQTT client, receiver maps, the
 * LocalBroadcastManager); each test starts from a fresh process state.
 */
public final class PushSdkTestSupport {

    private PushSdkTestSupport() {
    }

    public static void resetSdk(Context context) throws Exception {
        settle();
        MqttClient client = UPNSJobService.mqttClient;
        UPNSJobService.mqttClient = null;
        if (client != null) {
            try {
                if (client.isConnected()) client.disconnectForcibly(0, 100);
                client.close(true);
            } catch (Exception ignored) {
            }
        }
        Object job = get(UPNSJobService.class, "instance");
        if (job != null) {
            Method cancel = UPNSJobService.class.getDeclaredMethod("cancelReconnectTimer");
            cancel.setAccessible(true);
            cancel.invoke(job);
        }
        set(UPNSJobService.class, "instance", null);
        set(UPNSJobService.class, "screenReceiver", null);
        set(UPNSJobService.class, "serverInfoRequested", false);
        // The PushManager instance stays: when collected, its finalizer clears the handler's config.
        Field registered = PushManager.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(PushManager.getInstance(), false);
        set(PushHandler.class, "config", null);
        set(PushHandler.class, "lastRegisterTime", 0L);
        PushHandler.initialized = false;
        PushUtils.valueCache.clear();
        PushUtils.getReceiverMap().clear();
        PushUtils.getReceiverPathMap().clear();
        ((Map<?, ?>) get(PushUtils.class, "localPathMap")).clear();
        ((Map<?, ?>) get(PushUtils.class, "localReceiverMap")).clear();
        set(PushRegistrar.class, "retryCount", 0);
        set(SecureStorage.class, "instance", null);
        set(LocalBroadcastManager.class, "mInstance", null);
        MainActivity.mainHandler = null; // no main screen runs unless a test starts one
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * Lets the SDK's server calls of the test that ends finish (their results come back on plain
     * threads and on the main looper), so none of them lands in the next test's fresh state.
     */
    private static void settle() throws Exception {
        ThreadPoolExecutor registrar = (ThreadPoolExecutor) get(PushRegistrar.class, "executor");
        ThreadPoolExecutor job = (ThreadPoolExecutor) get(UPNSJobService.class, "executor");
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while ((registrar.getActiveCount() > 0 || !registrar.getQueue().isEmpty() || job.getActiveCount() > 0
                || registrarCallbackRunning() || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a registrar result is still being handed on, on the plain thread that onPostExecute starts. */
    private static boolean registrarCallbackRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(PushRegistrar.class.getName())) return true;
            }
        }
        return false;
    }

    /** Runs the main looper (advancing its clock) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Empties the push list store (App sets it up). */
    public static void initRealm(Context context) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.where(NotiData.class).findAll().deleteAllFromRealm());
        realm.close();
    }

    public static List<NotiData> storedMessages(String npsNo) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.copyFromRealm(realm.where(NotiData.class).equalTo("npsNo", npsNo).findAll());
        } finally {
            realm.close();
        }
    }

    /** A UPNS message as the push server sends it; a null badge is left out. */
    public static String payload(String seqno, String title, String body, String badge) throws JSONException {
        JSONObject aps = new JSONObject()
                .put("alert", new JSONObject().put("title", title).put("body", body).toString())
                .put("SENDDATE", "20240101120000");
        if (badge != null) aps.put("badge", badge);
        return new JSONObject().put("aps", aps).put("SEQNO", seqno).put("MESSAGEID", "M" + seqno)
                .put("CUID", "1234567").put("PSID", "PS1").put("SENDERCODE", "admin").toString();
    }

    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
