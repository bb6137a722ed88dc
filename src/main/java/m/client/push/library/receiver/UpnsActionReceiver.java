/*
 * Dispatches UPNS push requests that arrive as broadcasts: the BUNDLE string extra picks one task,
 * the request object is read from a key tied to that task, and an anonymous UpnsPushService
 * subclass is created whose onRegistrationResult callback reports the outcome. Most callbacks send
 * a new "<package>.ACTION_COMPLETED" intent through PushUtils.dispatchIntent, carrying API_TYPE
 * "UPNS", a BUNDLE naming the task and the result map as text. The context from the latest
 * onReceive is kept in a field so these callbacks can build and send intents. Some bundles instead
 * start the job service, toggle its screen flag, or save a timestamp, and send no
 * ACTION_COMPLETED. Exceptions thrown while dispatching are caught and logged rather than
 * propagated.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import m.client.push.library.PushHandler;
import app.client.push.library.service.UPNSJobService;
import app.client.push.library.service.UpnsPushService;

import org.json.JSONException;
import org.json.JSONObject;

import common.DebugLogger;
import common.Logger;
import common.PushInfo;
import common.ReadMessageInfo;
import common.SendMessageInfo;

import app.push.util.PushUtils;

/**
 * Receives UPNS action broadcasts, runs the requested push service task and
 * broadcasts the result as ACTION_COMPLETED.
 */
public class UpnsActionReceiver extends BroadcastReceiver {

    /**
     * Context of the most recent broadcast; the result callbacks and the delayed screen-off task
     * read this field, so it is set before any service call is made.
     */
    private Context context;
    /**
     * Log tag passed to DebugLogger.log; holds the simple class name, "UpnsActionReceiver".
     */
    private static final String tag = UpnsActionReceiver.class.getSimpleName();

    /**
     * Each branch reads its own extra key, so a sender must pair the bundle name with the matching
     * key, for example ".UPNS_SEND_MESSAGE" with a SendMessageInfo under "send_msg_info".
     */
    @Override
    public void onReceive(Context intentContext, final Intent intent) {
        // Stored first because every callback created below reads this field rather than the
        // parameter.
        this.context = intentContext;

        try {
            // Initialisation runs on every broadcast, before the bundle is checked, including
            // broadcasts that end up unsupported.
            PushHandler.getInstance().init(intentContext);

            // The job service is told about every broadcast, including ones with no BUNDLE, before
            // any task is chosen.
            UPNSJobService.serverInfoRequested().onActionReceived();

            String bundle = intent.getStringExtra("BUNDLE");
            // A broadcast without a BUNDLE extra only starts the job service; no task runs and
            // nothing is reported.
            if (bundle == null) {
                Logger.debug("[UpnsActionReceiver] Empty Bundle !!");
                UPNSJobService.serverInfoRequested().startService(intentContext);
                return;
            } else {
                Logger.trace(intent.getStringExtra("LOCAL_BROADCAST"));
                // getExtras() is non-null here because BUNDLE was found, but a broadcast with no
                // action makes getAction() null, which throws and is handled by the outer catch.
                Logger.debug(intent.getAction().toString());
                Logger.debug(intent.getExtras().toString());

                // A mismatched action is only logged; the bundle is still dispatched below.
                if (!intent.getAction().equals(intentContext.getPackageName() + ".ACTION_UPNS")) {
                    Logger.debug("[UpnsActionReceiver] Not Support Action : " + intentContext.getPackageName() + ".ACTION_UPNS");
                }
            }

            // Bundles are matched with equals, so they must be exact, leading dot included;
            // anything else falls to the final else branch.
            if (bundle.equals(".UPNS_IS_REGISTERED_SERVICE")) {
                // A value of another type under this key throws ClassCastException, which the
                // outer catch logs; then nothing is reported.
                PushInfo pushInfo = (PushInfo) intent.getSerializableExtra("upns_checkon_info");
                // Example: the reply to ".UPNS_IS_REGISTERED_SERVICE" carries BUNDLE
                // ".IS_REGISTERED_SERVICE", the request name without "UPNS_"; most other branches
                // follow the same pattern. This callback also logs the map at info level.
                UpnsPushService upnsCheckOn = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Logger.info(map.toString());

                        // The action is built from the stored context's package name, so the
                        // result goes to "<package>.ACTION_COMPLETED" of this same application.
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        intent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
                        // RESULT is the map's toString text, not a serialised Map, so listeners
                        // receive a String and must parse it themselves.
                        intent.putExtra("RESULT", map.toString());

                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                upnsCheckOn.onServiceRegisterRequested(intentContext, pushInfo);
            } else if (bundle.equals(".UPNS_REG_PUSHSERVICE")) {
                PushInfo upnsRegPushService = (PushInfo) intent.getSerializableExtra("regist_push_info");
                UpnsPushService upnsRegPushServicesvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_REG_PUSHSERVICE task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                        intent.putExtra("RESULT", map.toString());

                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                // The PushInfo from "regist_push_info" is handed to onServiceUnregistered; the
                // callback reports under ".REG_PUSHSERVICE".
                upnsRegPushServicesvc.onServiceUnregistered(intentContext, upnsRegPushService);
            } else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE")) {
                UpnsPushService upnsUnregService = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                        intent.putExtra("RESULT", map.toString());

                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                // No extra is read for this task; only the context is passed.
                upnsUnregService.onServiceStopped(intentContext);
            } else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE")) {
                // The FOR_CHANGE variant only logs its result and sends no ACTION_COMPLETED
                // broadcast.
                UpnsPushService upnsUnregServiceForChange = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + map.toString());
                    }
                };
                // Uses the field rather than intentContext; both hold the same object because the
                // field was set at the start of onReceive.
                upnsUnregServiceForChange.onServiceStopped(context);
            } else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER")) {
                PushInfo upnsRegServiceAndUser = (PushInfo) intent.getSerializableExtra("regist_push_info");
                UpnsPushService upnsRegServiceAndUserSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                        intent.putExtra("RESULT", map.toString());

                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                upnsRegServiceAndUserSvc.onUserRegistered(intentContext, upnsRegServiceAndUser);
            } else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE")) {
                PushInfo upnsRegServiceAndUserForChange = (PushInfo) intent.getSerializableExtra("regist_push_info");
                UpnsPushService upnsRegServiceAndUserSvcForChange = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
                        intent.putExtra("RESULT", map.toString());

                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                // Same service call and extra key as the previous branch; only the reported
                // BUNDLE, ".REG_SERVICE_AND_USER_FOR_CHANGE", differs, which lets listeners tell
                // the two requests apart.
                upnsRegServiceAndUserSvcForChange.onUserRegistered(intentContext, upnsRegServiceAndUserForChange);
            } else if (bundle.equals(".UPNS_REG_USER")) {
                PushInfo upnsRegUser = (PushInfo) intent.getSerializableExtra("regist_push_info");
                UpnsPushService upnsRegUserSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_REG_USER task Completed! package Name: ");

                        intent.putExtra("BUNDLE", ".REG_USER");
                        intent.putExtra("RESULT", map.toString());
                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                // The user is registered through onServiceRegistered with the PushInfo from
                // "regist_push_info", the same key the service registration branches read.
                upnsRegUserSvc.onServiceRegistered(intentContext, upnsRegUser);
            } else if (bundle.equals(".UPNS_UNREG_USER")) {
                PushInfo upnsUnregUser = (PushInfo) intent.getSerializableExtra("regist_push_info");
                UpnsPushService upnsUnregUserSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_UNREG_USER task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".UNREG_USER");
                        intent.putExtra("RESULT", map.toString());
                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                // Unregistering the user passes its PushInfo to onServiceUpdated and reports under
                // ".UNREG_USER".
                upnsUnregUserSvc.onServiceUpdated(intentContext, upnsUnregUser);
            } else if (bundle.equals(".UPNS_SEND_MESSAGE")) {
                SendMessageInfo sendMSG = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
                UpnsPushService sendMessageSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");

                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_SEND_MESSAGE task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".SEND_MESSAGE");
                        intent.putExtra("RESULT", map.toString());
                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                sendMessageSvc.onSendMessage(intentContext, sendMSG);
            } else if (bundle.equals(".UPNS_READ_CONFIRM")) {
                // Read confirmation uses the "read_msg_info" key, while receive confirmation below
                // uses "receive_msg_info".
                ReadMessageInfo readMessageInfo = (ReadMessageInfo) intent.getSerializableExtra("read_msg_info");
                UpnsPushService readConfirmSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".READ_CONFIRM");
                        intent.putExtra("RESULT", map.toString());
                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                readConfirmSvc.onSendResult(intentContext, readMessageInfo);
            } else if (bundle.equals(".UPNS_RECEIVE_CONFIRM")) {
                // If this extra is missing, receiveConfirm is null and getConfirmType throws; the
                // outer catch logs it and no confirmation is sent.
                ReadMessageInfo receiveConfirm = (ReadMessageInfo) intent.getSerializableExtra("receive_msg_info");

                // Type "1" is confirmed by the job service itself
                if("1".equals(receiveConfirm.getConfirmType())) {
                    // This path passes only the message id and broadcasts no ACTION_COMPLETED.
                    UPNSJobService.serverInfoRequested().sendReceiveConfirm(this.context, receiveConfirm.getMessageId());
                }else{
                    // Any other confirm type, null included since "1".equals(null) is false, sends
                    // the whole ReadMessageInfo through onSendAckReported and is reported as
                    // ".RECEIVE_CONFIRM".
                    UpnsPushService receiveConfirmSvc = new UpnsPushService() {
                        @Override
                        public void onRegistrationResult(Map<String, String> map) {
                            Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM task Completed! taskNo: " + map.toString());

                            intent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                        }
                    };
                    receiveConfirmSvc.onSendAckReported(intentContext, receiveConfirm);
                }
            } else if (bundle.equals(".UPNS_REG_GROUP")) {
                // The group name arrives as a plain string extra, not a serialised object, and is
                // passed on unchanged, null if absent.
                String grpupName = intent.getStringExtra("group_info");
                UpnsPushService registGroupSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + map.toString());

                        intent.putExtra("BUNDLE", ".REG_GROUP");
                        intent.putExtra("RESULT", map.toString());
                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                // Group registration goes through onRegistrationTokenReceived with the group name
                // and reports under ".REG_GROUP".
                registGroupSvc.onRegistrationTokenReceived(intentContext, grpupName);
            } else if (bundle.equals(".UPNS_UNREG_GROUP")) {
                String grpupName = intent.getStringExtra("group_info");
                UpnsPushService unregGroupSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + map.toString());
                        intent.putExtra("BUNDLE", ".UNREG_GROUP");
                        intent.putExtra("RESULT", map.toString());
                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                // Group removal goes through onRegistrationIdChanged with the group name and
                // reports under ".UNREG_GROUP".
                unregGroupSvc.onRegistrationIdChanged(intentContext, grpupName);
            } else if (bundle.equals(".UPNS_SUBSCRIBE")) {
                // The UPNS_STOP preference is set to false before the job service is started, so
                // the flag already reads false once the service is running.
                PushUtils.setBooleanValue("UPNS_STOP", false, context);
                UPNSJobService.serverInfoRequested().startService(this.context);
            } else if (bundle.equals(".UPNS_INITBADGENO")) {
                JSONObject initBadgeNo = null;
                // If the JSON does not parse, the stack trace is printed and initBadgeNo stays
                // null; the service below is still called, with null.
                try {
                    initBadgeNo = new JSONObject(intent.getStringExtra("badge_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UpnsPushService initBadgeNoSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "UPNS");
                        DebugLogger.log(tag, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! result.toString(): " + map.toString());
                        intent.putExtra("BUNDLE", ".INITBADGENO");
                        intent.putExtra("RESULT", map.toString());
                        PushUtils.dispatchIntent(UpnsActionReceiver.this.context, intent);
                    }
                };
                initBadgeNoSvc.onConfigReceived(intentContext, initBadgeNo);
            } else if (bundle.equals(".UPNS_APPALIVE")) {
                JSONObject appalive = null;
                // Same parse handling as the badge branch: on a JSONException, appalive stays null
                // and is still passed to onPushReceived.
                try {
                    appalive = new JSONObject(intent.getStringExtra("app_alive_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UpnsPushService appAliveSvc = new UpnsPushService() {
                    @Override
                    public void onRegistrationResult(Map<String, String> map) {
                        // App-alive results are not broadcast; the time of the update is saved
                        // under "UPNS_APPALIVE_UPDATE" instead.
                        Logger.verbose("[UpnsActionReceiver] ACTION_UPNS_APPALIVE task Completed! taskNo: " + map.toString());
                        PushUtils.saveCurrentTime(context, "UPNS_APPALIVE_UPDATE");
                    }
                };
                appAliveSvc.onPushReceived(intentContext, appalive);
            } else if (bundle.equals(".ALARM_ON")) {

                // The flag is only set when it is off, so a repeated alarm while it is on does not
                // set it again.
                if(!UPNSJobService.serverInfoRequested().isScreenOn()){
                    UPNSJobService.serverInfoRequested().setScreenOn(true,context);
                    Logger.debug("SCREEN ON");
                }

                // Switch back off after one second
                Handler handler = new Handler(Looper.getMainLooper());
                // The runnable is posted to the main looper, so it runs after onReceive has
                // returned, and it clears the flag only if it is still on. Two alarms within a
                // second each post a runnable; the first to fire turns the flag off and the second
                // finds it off and does nothing.
                handler.postDelayed(new Runnable(){
                    public void run() {
                        if(UPNSJobService.serverInfoRequested().isScreenOn()){
                            UPNSJobService.serverInfoRequested().setScreenOn(false,context);
                            Logger.debug("SCREEN OFF");
                        }
                    }
                }, 1000);
            } else {
                // Unknown bundles are logged and ignored; no result is broadcast.
                DebugLogger.log(tag, "[UpnsActionReceiver] Not supported UPNS action!");
            }
        } catch (Exception e) {
            // Covers only code run before onReceive returns; the delayed screen-off runnable runs
            // outside this try block.
            Logger.error(e);
        }
    }
}
