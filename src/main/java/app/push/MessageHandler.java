/*
 * Turns incoming Firebase data messages into app broadcasts, or into a reconnect routine for the
 * push connection. onMessageReceived logs the message and takes its "message" data entry as the
 * payload. It takes a sequence number from the collapse key, or from the SEQNO entry, and passes
 * both to processPayload, which does all its work on the main looper. Payloads that contain
 * DOZ_DUMMY, including empty data replaced by that marker, schedule alarms, toggle wake locks
 * through UPNSJobService and restart the push service. Other payloads are deduplicated by sequence
 * number, optionally decrypted, and broadcast as .GCM_MESSAGE_ARRIVED.
 */
package app.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import m.client.push.library.PushHandler;
import m.client.push.library.receiver.UpnsActionReceiver;
import app.client.push.library.service.GCMIntentService;
import app.client.push.library.service.UPNSJobService;

import org.json.JSONException;
import org.json.JSONObject;

import common.DebugLogger;
import common.Logger;
import common.PushConfig;

import vd.StreamUtils;

import app.push.util.PushUtils;
import app.push.util.SecureStorage;
import app.push.util.PushServiceControl;

public class MessageHandler {


    /**
     * Created on the first getInstance call and reused by every later call.
     */
    static MessageHandler instance;

    public static MessageHandler getInstance() {

        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    /**
     * Returns at once, because every step is inside a runnable posted to the main looper. A
     * JSONException is caught and printed at the end, so a payload that fails to parse produces no
     * broadcast.
     */
    private void processPayload(final Context context, final String payload, final String seqno) {
        DebugLogger.print("notificatoin", payload);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {

                    if (TextUtils.isEmpty(payload)) {
                        DebugLogger.log("GCMIntentService", "JsonString::: " + payload);
                        return;
                    }
                    // The marker may appear anywhere in the string. UPNS_STOP is cleared before
                    // the duplicate check, so even a repeated marker resets that flag.
                    if (payload.contains("DOZ_DUMMY")) {
                        Logger.info("UPNS START : true");
                        PushUtils.setBooleanValue("UPNS_STOP", false, context);


                        // This check reads the UPNS seqno store, not the FCM one, and no save call
                        // follows it in this branch.
                        if (PushUtils.isUpnsSeqnoReceived(context, seqno)) {
                            Logger.info("UPNS is already received ");
                            return;
                        }
                        DebugLogger.log("GCM IntentService", "[IntentService] DOZ_DUMMY received.");

                        // Order is: an alarm-clock broadcast in 500 ms, an exact idle-allowed
                        // broadcast in 2 s, a wake lock, then the reconnect. The first two catch
                        // their own errors, so only a failure in the last two lands in this catch
                        // and skips what follows.
                        try {
                            scheduleWakeup(context);
                            scheduleExactAlarm(context);
                            UPNSJobService.getInstance().setWakeLock(true, context);
                            scheduleReconnect(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // After 100 ms the notification tagged .DOZE_DUMMY_STRING with id 0 is
                        // cancelled. If KEY_IS_DOZEMODE_DELAY_CONNECTION is true or unset, the
                        // main thread then sleeps 3 s before logging.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DebugLogger.print("GCM IntentService", "[IntentService] doze.");
                                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                                        .cancel(".DOZE_DUMMY_STRING", 0);
                                DebugLogger.log("GCM IntentService", "[IntentService] DOZE NOTIFICATION CANCEL");
                                boolean delay = PushUtils.getBooleanValue("KEY_IS_DOZEMODE_DELAY_CONNECTION", context, true);
                                Logger.info("doze delay :" + delay);
                                if (delay) {
                                    try {
                                        Thread.sleep(3000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                DebugLogger.log("GCM IntentService",
                                        "[IntentService] DOZE MODE GCM Received :: [UPNSCallback] connectionLost:: UPNSService Reconnect");
                            }
                        }, 100L);

                        // At 5 s the wake lock is released and taken again, then released 15 s
                        // later, so the final release comes about 20 s after this branch started.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UPNSJobService.getInstance().setWakeLock(false, context);
                                UPNSJobService.getInstance().setWakeLock(true, context);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UPNSJobService.getInstance().setWakeLock(false, context);
                                    }
                                }, 15000L);
                            }
                        }, 5000L);
                    } else {

                        // A repeated seqno is logged and dropped. Otherwise the seqno is saved
                        // before parsing, so a payload that then fails to parse still counts as
                        // received and a resend with the same seqno is dropped.
                        if (PushUtils.isFcmSeqnoReceived(context, seqno)) {
                            DebugLogger.log("fcm multi push", "============== multiple fcm message seqno [ " + seqno + "] exception =============");
                            return;
                        }

                        PushUtils.saveFcmSeqno(context, seqno);


                        final JSONObject json = new JSONObject(payload);
                        JSONObject aps = json.optJSONObject("aps");
                        // Both objects are optional in the JSON; a missing "mps" is read as an
                        // empty object.
                        JSONObject mps = json.optJSONObject("mps");
                        if (mps == null) {
                            mps = new JSONObject();
                        }

                        mps.optString("appid");

                        // The action is package-qualified, for example
                        // com.example.app.GCM_MESSAGE_ARRIVED for package com.example.app.
                        String action = context.getPackageName() + ".GCM_MESSAGE_ARRIVED";

                        final Intent intent = new Intent(action);


                        // mps.enc selects decryption: PBK uses the key kept by SecureStorage and
                        // PVK uses the GCM_PSID config string. Any other value, including a
                        // missing one, leaves alert and ext as received.
                        String encKeyStr = PushUtils.getJsonStringOrDefault(mps, "enc", "");

                        String alert = "";
                        String ext = "";

                        if (encKeyStr.equals("PBK")) {
                            String alertCipher = PushUtils.getJsonStringOrDefault(aps, "alert", "");
                            String extCipher = PushUtils.getJsonStringOrDefault(mps, "ext", "");
                            String decryptKey = "";
                            // Any failure while loading the stored key is swallowed, and
                            // decryptKey keeps its initial value.
                            try {
                                SecureStorage storage = SecureStorage.getInstance(context);
                                decryptKey = storage.decrypt(storage.getStoredKey());
                                // a 16-character key is doubled to 32 characters
                                if (decryptKey.length() == 16) {
                                    decryptKey = decryptKey + decryptKey;
                                }
                            } catch (Exception e) {
                            }

                            // Alert and ext are decrypted in separate try blocks, so one failure
                            // does not undo the other. On success the plaintext replaces the
                            // field, and the whole aps or mps object is written back into json as
                            // a string, not as a nested object.
                            try {
                                byte[] alertBytes = StreamUtils.decrypt(alertCipher, decryptKey);

                                alert = new String(alertBytes);
                                aps.put("alert", alert);
                                json.put("aps", aps.toString());
                                Logger.dump(alert);
                            } catch (Exception e) {
                                Logger.debug("[IntentService] alert decrypt error");
                            }

                            try {
                                byte[] extBytes = StreamUtils.decrypt(extCipher, decryptKey);
                                ext = new String(extBytes);
                                mps.put("ext", ext);
                                json.put("mps", mps.toString());
                                Logger.dump(ext);
                            } catch (Exception e) {
                                Logger.debug("[IntentService] ext decrypt error");
                            }
                        } else if (encKeyStr.equals("PVK")) {
                            String alertCipherPvk = PushUtils.getJsonStringOrDefault(aps, "alert", "");
                            String extCipherPvk = PushUtils.getJsonStringOrDefault(mps, "ext", "");
                            String psid = PushUtils.getConfigString("GCM_PSID", context);
                            try {
                                byte[] alertBytes = StreamUtils.decrypt(alertCipherPvk, psid);

                                alert = new String(alertBytes);
                                aps.put("alert", alert);
                                json.put("aps", aps.toString());
                                Logger.dump(alert);

                            } catch (Exception e) {
                                Logger.debug("[IntentService] alert decrypt error");
                            }

                            try {
                                byte[] extBytes = StreamUtils.decrypt(extCipherPvk, psid);
                                ext = new String(extBytes);
                                mps.put("ext", ext);
                                json.put("mps", mps.toString());
                                Logger.dump(ext);
                            } catch (Exception e) {
                                Logger.debug("[IntentService] ext decrypt error");
                            }
                        }

                        // The extras carry the possibly rewritten JSON, the PSID, and the
                        // untouched payload both as a string and as bytes in the platform default
                        // charset.
                        intent.putExtra("JSON", json.toString());
                        intent.putExtra("PSID", PushUtils.getConfigString("GCM_PSID", context));
                        intent.putExtra("ORIGINAL_PAYLOAD_STRING", payload);
                        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", payload.getBytes());

                        // When KEY_USE_SCREEN_LOCK is true or unset, the wake lock is taken before
                        // the broadcast and released 15 s later.
                        if (PushUtils.getBooleanValue("KEY_USE_SCREEN_LOCK", context, true)) {
                            UPNSJobService.getInstance().setWakeLock(true, context);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UPNSJobService.getInstance().setWakeLock(false, context);
                                }
                            }, 15000);
                        }

                        // Only the action suffix is passed here; the intent itself already carries
                        // the package-qualified action.
                        PushUtils.sendLocalBroadcast(context, ".GCM_MESSAGE_ARRIVED", intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets an alarm clock 500 ms ahead that broadcasts to UpnsActionReceiver, and swallows every
     * exception. The intent has no action, so it matches a different PendingIntent than
     * scheduleExactAlarm's, although both use request code 0. FLAG_CANCEL_CURRENT replaces an
     * earlier one from this method.
     */
    static void scheduleWakeup(Context context) {
        try {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, UpnsActionReceiver.class);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 500L, null);
            manager.setAlarmClock(clockInfo, pendingIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Schedules an exact RTC_WAKEUP broadcast 2 s ahead that may fire while idle, with action
     * <package>.ACTION_UPNS and BUNDLE extra .ALARM_ON. FLAG_UPDATE_CURRENT reuses a matching
     * pending intent and refreshes its extras, and any exception is swallowed.
     */
    private void scheduleExactAlarm(Context context) {
        try {

            Intent i = new Intent(context, UpnsActionReceiver.class);
            i.setAction(context.getPackageName() + ".ACTION_UPNS");
            i.putExtra("BUNDLE", ".ALARM_ON");

            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000L, pi);
        } catch (Exception e) {

        }
    }

    /**
     * When KEY_IS_DUMMY_RECONNECT is true (default false), asks UPNSJobService to reconnect and
     * starts the push service only if it is still disconnected 100 ms later. Otherwise it starts
     * the service at once.
     */
    private void scheduleReconnect(final Context context) {

        if (PushUtils.getBooleanValue("KEY_IS_DUMMY_RECONNECT", context, false)) {

            UPNSJobService.getInstance().reconnect(context);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!UPNSJobService.getInstance().isConnected()) {
                        PushServiceControl.start(context);
                    }
                }
            }, 100);

        } else {
            PushServiceControl.start(context);
        }

    }

    /**
     * The debug-mode switch is posted to the main looper, so it may run only after the logging
     * below, which then still uses the earlier setting.
     */
    public void onMessageReceived(final Context context, final RemoteMessage message) {

        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PushConfig pushConfig = PushHandler.getInstance().getConfig(context);
                if (pushConfig != null) {
                    if (pushConfig.isDebugMode()) {

                        DebugLogger.setDebugMode(context, "Y", true);
                    }
                }
            }
        });



        // A null message is ignored entirely.
        if (message != null) {

            try {
                DebugLogger.print("onMessageReceived", "data : " + message.getData().toString());
                DebugLogger.print("onMessageReceived", "collapsekey : " + message.getCollapseKey());
                DebugLogger.print("onMessageReceived", "from : " + message.getFrom());
                DebugLogger.print("onMessageReceived", "messageid : " + message.getMessageId());
                DebugLogger.print("onMessageReceived", "msg type : " + message.getMessageType());
                DebugLogger.print("onMessageReceived", "getTo : " + message.getTo());
                DebugLogger.print("onMessageReceived", "sentTime : " + message.getSentTime());
                DebugLogger.print("onMessageReceived", " Ttl : " + message.getTtl());
            } catch (Exception e) {
                Logger.debug("messsge is null");
            }



            String jsonStr = message.getData().get("message");
            try {

                // Empty or marker payloads skip pretty-printing. An empty payload becomes the bare
                // DOZ_DUMMY marker, so data-less messages take processPayload's marker branch.
                if (TextUtils.isEmpty(jsonStr) || jsonStr.contains("DOZ_DUMMY")) {

                    if (!TextUtils.isEmpty(jsonStr)) {
                        DebugLogger.print("onMessageReceived", jsonStr);
                    }
                    else {
                        jsonStr = "DOZ_DUMMY";
                    }

                } else {
                    // Parsing here serves only the indent-1 log. On a parse failure the raw string
                    // is logged and still passed on, where processPayload saves its seqno and then
                    // fails to parse it.
                    JSONObject o = new JSONObject(jsonStr);
                    String pretty = o.toString(1);
                    DebugLogger.print("onMessageReceived", pretty);
                }

            } catch (JSONException e) {
                String v = "data is null";
                if (!TextUtils.isEmpty(jsonStr)) {

                    v = jsonStr.toString();
                }

                DebugLogger.print("onMessageReceived", v);
            }


            if (!TextUtils.isEmpty(jsonStr)) {
                // The collapse key is preferred, and the SEQNO entry is used only when the key is
                // empty, so null can reach processPayload. If getCollapseKey throws, seqno keeps
                // "0", which is not empty, so SEQNO is never read.
                String seqno = "0";
                try {
                    seqno = message.getCollapseKey();
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(seqno)) {
                    try {
                        seqno = message.getData().get("SEQNO");
                    } catch (Exception e) {
                    }
                }

                processPayload(context, jsonStr, seqno);
            }
        }


    }


    public void resetState(Context context) {
        PushUtils.refreshFcmToken(context);
    }

    /**
     * Points the caller's intent at GCMIntentService in this package. setComponent changes that
     * intent in place and returns it.
     */
    public void startGcmService(Context context, Intent i) {
        Logger.debug(" app is kill");

        context.startService((i).setComponent(
                new ComponentName(context.getPackageName(), GCMIntentService.class.getName())));
    }
}
