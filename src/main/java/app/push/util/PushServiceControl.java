package app.push.util;

import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;

import app.client.push.library.service.UPNSJobService;
import common.Logger;
import m.client.push.library.PushHandler;

/**
 * Starts and stops the in-process UPNS connection (UPNSJobService) for the SDK's
 * START/STOP/RESTART intents and after init.
 */
public class PushServiceControl {

    /** After init with a UPNS type: reconnects a registered device unless the server stopped it. */
    public static void setupUpns(Context context) {
        // Both conditions must hold; UPNS_STOP counts as false when it was never stored.
        if (PushUtils.isPushRegistered(context, "UPNS") && !PushUtils.getBooleanValue("UPNS_STOP", context, false)) {
            start(context);
        }
    }

    /** After init with the GCM type: UPNS is not used. */
    public static void setupGcm(Context context) {
        // Only the running connection is dropped; no stop flag is stored.
        stop(context);
    }

    /** Fetches the server configuration and connects when it allows. */
    public static void start(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".START_PUSHSERVICE");
        // The stored push config rides on the intent as "push_config_info" for actionStart.
        intent.putExtra("push_config_info", PushHandler.getInstance().getConfig(context));
        UPNSJobService.getInstance().actionStart(context, intent);
    }

    public static void stop(Context context) {
        // Disconnects the static client; context is not used.
        UPNSJobService.disconnectClient();
    }

    public static void restart(Context context) {
        UPNSJobService.getInstance().restart(context);
    }

    /** Before a connect: a client left unconnected by an earlier attempt is closed and dropped. */
    public static void prepare(Context context) {
        MqttClient old = UPNSJobService.mqttClient;
        // A connected client is left alone; only one that never connected is replaced.
        if (old != null && !old.isConnected()) {
            try {
                old.close();
            } catch (MqttException e) {
                // A failed close is only logged; the reference is still cleared below.
                Logger.exception(e);
            }
            // Cleared so that the next connect creates a fresh client.
            UPNSJobService.mqttClient = null;
        }
    }
}
