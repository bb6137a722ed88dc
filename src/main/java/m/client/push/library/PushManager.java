/*
 * Public entry point of the push client that wraps the shared PushHandler singleton and turns app
 * calls into handler operations. The registered flag records whether PushHandler.init has run.
 * Most methods call initPushHandler lazily when it is false, and unregisterService sets it back to
 * false so the next call initializes again. initWithConfig always applies custom server URLs, then
 * on first use initializes the handler, migrates encrypted storage, applies the push config and
 * saves device info, in that order. The two report methods parse a received message in either of
 * two JSON layouts and send confirmations through the handler.
 */
package m.client.push.library;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import common.DebugLogger;
import common.PushConfig;
import common.ReadMessageInfo;
import app.push.util.PushUtils;

public class PushManager {
    private static final String TAG = "PushManager";

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static PushManager instance;
    /**
     * True once PushHandler.init has been called through this manager. It is cleared only by
     * unregisterService.
     */
    private boolean registered = false;

    public static PushManager getInstance() {
        return instance == null ? (instance = new PushManager()) : instance;
    }

    /**
     * The flag is set only after init returns, so an exception from init leaves it false and the
     * next call retries.
     */
    private void initPushHandler(Context context) {
        PushHandler.getInstance().init(context);
        registered = true;
    }

    private void applyPushConfig(Context context, JSONObject config) {
        PushHandler.getInstance().initPushConfigInfo(context, config);
    }

    /**
     * Reads optional custom receiver and UPNS URLs from config. Both are persisted on every call,
     * as empty strings when the keys are absent, so earlier custom values are overwritten. A null
     * config skips all of this and only logs.
     */
    private void applyServerConfig(Context context, JSONObject config) {
        String upnsUrl = "";
        if (config != null) {
            DebugLogger.i("SERVER_INFO [PARAMS]", config.toString());
            try {
                String receiverUrl = config.has("CUSTOM_RECEIVER_SERVER_URL") ? config.getString("CUSTOM_RECEIVER_SERVER_URL") : "";
                if (config.has("CUSTOM_UPNS_SERVER_URL")) {
                    upnsUrl = config.getString("CUSTOM_UPNS_SERVER_URL");
                }
                PushUtils.setStringValue("CUSTOM_RECEIVER_SERVER_URL", receiverUrl, context);
                PushUtils.setStringValue("CUSTOM_UPNS_SERVER_URL", upnsUrl, context);
                if (!TextUtils.isEmpty(receiverUrl)) {
                    // The receiver URL gets a trailing slash before it is applied, so host/api
                    // becomes host/api/. The CUSTOM_ value saved above keeps the caller's form.
                    if (!receiverUrl.endsWith("/")) {
                        receiverUrl = receiverUrl + "/";
                    }
                    PushConfig pushService = PushHandler.getInstance().getConfig(context);
                    // If the handler has no config yet, the normalized URL is neither applied nor
                    // saved under RECEIVER_SERVER_URL.
                    if (pushService != null) {
                        DebugLogger.i("SERVER_INFO", "UPMC SET [" + receiverUrl + "]");
                        pushService.setReceiverServerUrl(receiverUrl);
                        PushUtils.setStringValue("RECEIVER_SERVER_URL", receiverUrl, context);
                    }
                } else {
                    DebugLogger.i("SERVER_INFO", "UPMC CUSTOM URL is NULL");
                }
            } catch (JSONException e) {
                DebugLogger.e("PushHandler", "[initPushConfigInfo] Check user settings.");
            }
        }
        try {
            // Logs the config pretty-printed with an indent of two spaces, or the word null.
            DebugLogger.i("custom setting info", config != null ? config.toString(2) : "null");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public PushConfig getPushService(Context context) {
        if (!registered) {
            initPushHandler(context);
        }
        return PushHandler.getInstance().getConfig(context);
    }

    public void setBadgeCount(Context context, String badgeNo) {
        if (!registered) {
            initPushHandler(context);
        }
        try {
            // Clamps the badge text: -3 becomes 0, 1500 becomes 1000, and 42 passes through. Text
            // that does not parse as an integer is logged and sent unchanged.
            int intValue = Integer.valueOf(badgeNo).intValue();
            if (intValue < 0) {
                badgeNo = "0";
            }
            if (intValue > 999) {
                badgeNo = "1000";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushHandler.getInstance().sendBadgeNo(context, badgeNo);
    }

    public void init(Context context) {
        initWithConfig(context, (JSONObject) null);
    }

    public void initWithConfig(Context context, JSONObject config) {
        applyServerConfig(context, config);
        // Server URLs are applied above even on repeated calls, so a later config can change them
        // without re-registering.
        if (registered) {
            DebugLogger.d(TAG, "[initPushServer] Already Registered.");
            return;
        }
        // Runs the lazy handler initialization, setting registered, before the storage migration
        // and config steps.
        getInstance().getPushService(context);
        PushUtils.migrateEncryptedStorage(context);
        applyPushConfig(context, config);
        PushUtils.saveDeviceInfo(context, config);
    }

    @Override
    protected void finalize() throws Throwable {
        // Resets the shared PushHandler when this manager is finalized.
        PushHandler.getInstance().reset();
        super.finalize();
    }

    public String getCurrentCallback(Context context) {
        return PushHandler.getInstance().getCurrentCallback(context);
    }

    public void reportNotification(Context context, String message, String badgeNo) {
        String cuid;
        String psid;
        String messageId;
        String seqNo;
        String senderCode;
        String dbIn;
        String sendDate;
        if (!registered) {
            // Unlike the other methods, this path runs the full init with a null config, which
            // also migrates storage and saves device info.
            getInstance().init(context);
        }
        ReadMessageInfo info = new ReadMessageInfo();
        try {
            JSONObject json = new JSONObject(message);
            // Messages without an mps object are UPNS payloads read from upper-case top-level
            // fields. With mps, fields come from the nested object in lower case, and PSID and
            // CUID come from stored settings instead of the message.
            if (!json.has("mps")) {
                cuid = PushUtils.getJsonString(json, "CUID");
                psid = PushUtils.getJsonString(json, "PSID");
                messageId = PushUtils.getJsonString(json, "MESSAGEID");
                seqNo = PushUtils.getJsonString(json, "SEQNO");
                senderCode = PushUtils.getJsonString(json, "SENDERCODE");
                sendDate = PushUtils.getJsonString(json, "SENDDATE");
                dbIn = PushUtils.getJsonString(json, "DB_IN");
                // A badge of exactly 1 from the caller is replaced by the message's own badge
                // number, defaulting to 0 when absent. Any other value is kept.
                if (badgeNo.equals("1")) {
                    badgeNo = PushUtils.getJsonStringOrDefault(json, "BADGENO", "0");
                }
                info.setServiceType("UPNS");
            } else {
                JSONObject mps = json.getJSONObject("mps");
                psid = PushUtils.getConfigString("GCM_PSID", context);
                cuid = PushUtils.getConfigString("CUID", context);
                messageId = PushUtils.getJsonString(mps, "messageuniquekey");
                seqNo = PushUtils.getJsonString(mps, "seqno");
                senderCode = PushUtils.getJsonString(mps, "sender");
                sendDate = PushUtils.getJsonString(mps, "senddate");
                dbIn = PushUtils.getJsonString(mps, "db_in");
                info.setPushKey(PushUtils.getJsonString(mps, "pushkey"));
                if (badgeNo.equals("1")) {
                    badgeNo = PushUtils.getJsonStringOrDefault(mps, "badgeno", "0");
                }
                info.setServiceType("GCM");
            }
            info.setCuid(cuid);
            info.setPsid(psid);
            info.setSeqNo(seqNo);
            info.setPackageName(PushUtils.getAppPackageName(context));
            info.setSenderCode(senderCode);
            info.setSendDate(sendDate);
            info.setDbIn(dbIn);
            // Type 3 goes with read confirmations here, while the click report uses type 2.
            info.setType("3");
            info.setBadgeNo(badgeNo);
            info.setMessageId(messageId);
            // A null config from getConfig or malformed message JSON lands in the catch below, so
            // no confirmation is sent.
            info.setAppId(PushHandler.getInstance().getConfig(context).getAppId());
            info.setServerUrl(PushHandler.getInstance().getConfig(context).getServerUrl());
            info.setUpnsUrl(PushHandler.getInstance().getConfig(context).getUpnsUrl());
            PushHandler.getInstance().sendReadConfirm(context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportMessageClick(Context context, String message) {
        String cuid;
        String psid;
        String messageId;
        String seqNo;
        String senderCode;
        String sendDate;
        if (!registered) {
            // Only the handler is initialized here, not the full init used by reportNotification.
            initPushHandler(context);
        }
        try {
            JSONObject json = new JSONObject(message);
            ReadMessageInfo info = new ReadMessageInfo();
            if (!json.has("mps")) {
                cuid = PushUtils.getJsonString(json, "CUID");
                psid = PushUtils.getJsonString(json, "PSID");
                messageId = PushUtils.getJsonString(json, "MESSAGEID");
                seqNo = PushUtils.getJsonString(json, "SEQNO");
                senderCode = PushUtils.getJsonString(json, "SENDERCODE");
                sendDate = PushUtils.getJsonString(json, "SENDDATE");
                PushUtils.getJsonStringOrDefault(json, "DB_IN", "");
                info.setServiceType("UPNS");
            } else {
                JSONObject mps = json.getJSONObject("mps");
                psid = PushUtils.getConfigString("GCM_PSID", context);
                cuid = PushUtils.getConfigString("CUID", context);
                messageId = PushUtils.getJsonString(mps, "messageuniquekey");
                seqNo = PushUtils.getJsonString(mps, "seqno");
                senderCode = PushUtils.getJsonString(mps, "sender");
                sendDate = PushUtils.getJsonString(mps, "senddate");
                PushUtils.getJsonString(mps, "db_in");
                info.setServiceType("GCM");
            }
            info.setPackageName(PushUtils.getAppPackageName(context));
            info.setType("2");
            info.setSeqNo(seqNo);
            info.setSenderCode(senderCode);
            info.setSendDate(sendDate);
            info.setMessageId(messageId);
            info.setPsid(psid);
            info.setCuid(cuid);
            // The click report carries the push host, whereas the read report carries the app id
            // and server URLs.
            info.setPushHost(PushHandler.getInstance().getConfig(context).getPushHost());
            PushHandler.getInstance().sendReceiveConfirm(context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerService(Context context, String cuid, String cname) {
        // Without a network connection the call returns before initializing anything, leaving only
        // a log line.
        if (!PushUtils.checkNetwork(context)) {
            DebugLogger.e(TAG, "[registerServiceAndUser] network is not connected.");
            return;
        }
        if (!registered) {
            initPushHandler(context);
        }
        PushHandler.getInstance().register(context, cuid, cname);
    }

    public void startService(Context context) {
        // Delegates without checking registered, so this call does not initialize the handler.
        PushHandler.getInstance().startPushService(context);
    }

    public void unregisterService(Context context) {
        if (!registered) {
            initPushHandler(context);
        }
        // Initialization above ensures the handler is set up before unregister. Clearing the flag
        // afterwards makes the next call initialize again.
        PushHandler.getInstance().unregister(context);
        registered = false;
    }

    public void setCurrentCallback(Context context, String callback) {
        PushHandler.getInstance().setCurrentCallback(context, callback);
    }
}
