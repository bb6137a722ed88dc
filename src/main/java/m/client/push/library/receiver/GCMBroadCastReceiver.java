/*
 * Broadcast receiver for incoming push intents. It logs every extra, starts device registration in
 * the background when a registration_id extra is present, and then hands the intent to
 * GCMIntentService. Registration builds a PushInfo from stored user values and device details.
 * Depending on PushHandler.pushMode, it runs either the service-only or the service-and-user
 * registration, and the result is broadcast back to the app as packageName + .ACTION_COMPLETED.
 * The wakeful start keeps the device awake while the service handles the intent.
 */
package m.client.push.library.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Map;

import m.client.push.library.PushHandler;
import app.client.push.library.service.GCMIntentService;
import app.client.push.library.service.GcmPushService;
import app.client.push.library.service.LogSender;

import common.Logger;
import common.PushInfo;
import app.push.util.PushUtils;

public class GCMBroadCastReceiver extends WakefulBroadcastReceiver {
    String tag = GCMBroadCastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(this.tag, "|=================|");
        // Extras and every extra value must be non-null, since the loop dereferences both.
        BaseBundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            Log.i(this.tag, "|" + String.format("%s : %s (%s)", new Object[]{key, value.toString(), value.getClass().getName()}) + "|");
            // The key match ignores case. Registration runs once per matching key on a background
            // task, so onReceive does not wait for it.
            if (key.equalsIgnoreCase("registration_id")) {
                final String registrationId = extras.getString(key);
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        try {
                            PushInfo pushInfo = new PushInfo();
                            // CUID and CNAME fall back to GUEST when nothing has been stored.
                            pushInfo.setCuid(PushUtils.getStoredString("CUID", context, "GUEST"));
                            pushInfo.setCname(PushUtils.getStoredString("CNAME", context, "GUEST"));
                            pushInfo.setAppPackageName(PushUtils.getAppPackageName(context));
                            pushInfo.setDeviceId(PushUtils.getDeviceId(context));
                            pushInfo.setPhoneNumber(PushUtils.getPhoneNumber(context));
                            pushInfo.setPushType("GCM");
                            pushInfo.setRegistrationId(registrationId);
                            // Single mode calls onServiceUnregistered and tags its result
                            // .REG_PUSHSERVICE. Any other mode calls onUserRegistered and tags
                            // .REG_SERVICE_AND_USER, so the app can tell which flow finished.
                            if (PushHandler.pushMode == PushHandler.modeSingle) {
                                new GcmPushService() {
                                    @Override
                                    public void onRegistrationResult(Map<String, String> map) {
                                        Log.i(GCMBroadCastReceiver.this.tag, "[GCMInstanceIDListenerService] task Completed! taskNo : " + map.toString());
                                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                        intent.putExtra("API_TYPE", "GCM");
                                        intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                        // The result map is flattened with toString into the
                                        // RESULT extra.
                                        intent.putExtra("RESULT", map.toString());
                                        PushUtils.dispatchIntent(context, intent);
                                    }
                                }.onServiceUnregistered(context, pushInfo);
                            } else {
                                new GcmPushService() {
                                    @Override
                                    public void onRegistrationResult(Map<String, String> map) {
                                        Log.i(GCMBroadCastReceiver.this.tag, "[GCMInstanceIDListenerService] task Completed! taskNo : " + map.toString());
                                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                        intent.putExtra("API_TYPE", "GCM");
                                        intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                        intent.putExtra("RESULT", map.toString());
                                        PushUtils.dispatchIntent(context, intent);
                                    }
                                }.onUserRegistered(context, pushInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Stack traces are forwarded to LogSender only when debug is enabled;
                            // otherwise the failure is just printed.
                            if (PushUtils.debugEnabled) {
                                LogSender.getInstance(context).log(Logger.getStackTraceString(e));
                            }
                        }
                        return null;
                    }
                }.execute(new Void[]{null, null, null});
            }
        }
        Log.i(this.tag, "|=================|");
        // The original intent is redirected to GCMIntentService in this app's package, and the
        // wakeful start holds a wake lock until that service releases it.
        WakefulBroadcastReceiver.startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName())));
        // -1 is Activity.RESULT_OK, reported back to the sender of an ordered broadcast.
        setResultCode(-1);
    }
}
