package callback;

import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import app.client.push.library.service.UPNSJobService;
import app.push.util.PushUtils;
import common.DebugLogger;
import common.Logger;

/**
 * MQTT callback of the UPNS connection: a message on the PSID topic is checked against the
 * sequence numbers already received and handed to the app's receivers as
 * "<package>.UPNS_MESSAGE_ARRIVED"; a lost connection schedules a reconnect.
 */
public class MqttCallbackHandler implements MqttCallback {

    private static final String TAG = "UPNSCallback";

    private final Context context;

    public MqttCallbackHandler(Context context) {
        // Only the application context is kept, so the handler holds no activity or service.
        this.context = context.getApplicationContext();
    }

    @Override
    public void connectionLost(Throwable cause) {
        DebugLogger.log(TAG, "[UPNSCallback] connectionLost: " + cause);
        UPNSJobService.getInstance().scheduleReconnect(context);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        byte[] payload = message.getPayload();
        // The payload is read as UTF-8 for the JSON extras; the raw bytes are passed on too.
        String json = new String(payload, StandardCharsets.UTF_8);
        DebugLogger.log(TAG, "[UPNSCallback] messageArrived topic: " + topic);

        String seqno = "";
        // A payload that is not JSON is logged and still goes through the duplicate check below.
        try {
            seqno = new JSONObject(json).optString("SEQNO");
        } catch (Exception e) {
            Logger.exception(e);
        }

        // A message can arrive more than once, so repeats are dropped by SEQNO. The SEQNO is saved
        // before the broadcast.
        if (PushUtils.isUpnsSeqnoReceived(context, seqno)) {
            Logger.info("UPNS message already received: " + seqno);
        } else {
            PushUtils.saveUpnsSeqno(context, seqno);

            Intent intent = new Intent(context.getPackageName() + ".UPNS_MESSAGE_ARRIVED");
            intent.putExtra("JSON", json);
            intent.putExtra("PSID", topic);
            intent.putExtra("ORIGINAL_PAYLOAD_STRING", json);
            intent.putExtra("ORIGINAL_PAYLOAD_BYTES", payload);
            PushUtils.sendLocalBroadcast(context, ".UPNS_MESSAGE_ARRIVED", intent);
        }

        // With manual acks the message is acknowledged once it has been handed on (or found to be
        // a repeat); paho takes the ack after this callback has returned.
        if ("manual".equals(PushUtils.getStoredString("KEY_RECEIVE_CONFIRM_TYPE", context, "auto"))) {
            // The id and QoS are copied out for the thread, because messageArrivedComplete needs
            // both.
            final int id = message.getId();
            final int qos = message.getQos();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The client is read only when the thread runs. If it is null then, the
                    // message is not acknowledged.
                    MqttClient client = UPNSJobService.mqttClient;
                    try {
                        if (client != null) client.messageArrivedComplete(id, qos);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            }).start();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
