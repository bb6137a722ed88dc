/*
 * Handles an incoming push broadcast from start to finish. onReceive reports the message to
 * PushManager, as received for the UPNS_MESSAGE_ARRIVED action and as clicked otherwise. It then
 * pulls the alert text, sequence number and badge out of the JSON payload and repacks them as
 * {"MESSAGE","SEQNO"}. When a subscriber number is stored, it also saves the title, body and send
 * date to Realm. The repacked JSON goes either to MainActivity's shared handler as a popup or to a
 * system notification, and the badge is updated last.
 */
package kr.or.fendabex.smart.libraries.push.receiver;

import app.util.AppPrefs;
import app.util.BadgeHelper;
import app.util.TraceLogger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.ui.main.MainActivity;

import m.client.push.library.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

import model.NotiData;

import common.DebugLogger;

public class MessageArrivedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLogger.log("onReceive", "[UPNSCallback] receive action");

        // A missing intent or missing extras ends the broadcast with nothing reported, shown or
        // saved.
        if (intent == null || intent.getExtras() == null) {
            TraceLogger.debug("-- onReceive() 1. Push 수신된 데이터가 없습니다.");
            return;
        }

        String jsonData = intent.getExtras().getString("JSON");

        if(android.text.TextUtils.isEmpty(jsonData)) {
            TraceLogger.debug("-- onReceive() 2. Push 수신된 jsonData 데이터가 없습니다.");
            return;
        }

        String action = intent.getAction();
        TraceLogger.debug("action>>>>" + action);
        // The expected action is built from the package name, so it matches only broadcasts for
        // this app's package.
        if ((context.getPackageName() + ".UPNS_MESSAGE_ARRIVED").equals(action)) {
            reportPushRead(context,jsonData);
        }

        else {

            // Other actions carry the raw payload bytes; the click report runs on a new thread so
            // onReceive does not wait for PushManager, and the bytes become text in the platform
            // default charset.
            final byte[] pushMessage = intent.getExtras().getByteArray("ORIGINAL_PAYLOAD_BYTES");
            if (pushMessage != null) {
                new Thread() {
                    public void run() {
                        TraceLogger.error("MessageArrivedReceiver_pushMessageReceiveConfirm");
                        PushManager.getInstance().reportMessageClick(context, new String(pushMessage));
                    }
                }.start();
            }
        }

        JSONObject jsonObj = AppPrefs.toJsonObject(jsonData);
        JSONObject convertData = new JSONObject();

        String alertMsg = null;
        String aps = null;

        // Fallback sequence number in the range 0..99999, used only when the payload has no
        // mps.seqno.
        int rand = (int) (Math.random() * 100000);
        String seqNo = "" + rand; //Seq No 랜덤하게 생성
        TraceLogger.debug("SEQNO rand>>>>" + seqNo);


        try {

            if (jsonObj.has("mps"))
            {
                JSONObject mpsJson = jsonObj.getJSONObject("mps");
                if (mpsJson.has("seqno")) {
                    seqNo = mpsJson.getString("seqno");
                }
            }

            if (jsonObj.has("aps"))
            {
                // jsonObj is replaced by the aps object here, so "alert" below and "SENDDATE"
                // later are read from aps when it exists and from the top level otherwise.
                // Example: {"aps":{"alert":"..","badge":"3"}} gives aps "3" and takes the alert
                // from inside aps.
                jsonObj = jsonObj.getJSONObject("aps");
                aps = jsonObj.getString("badge");
            }
            // A missing "alert" throws JSONException and leaves alertMsg null, so the method
            // returns right after the catch.
            alertMsg = jsonObj.getString("alert");

            if (alertMsg != null) {
                convertData.put("MESSAGE", alertMsg);
                convertData.put("SEQNO", seqNo);
            }
        } catch (JSONException e) {
            TraceLogger.debug("++ onReceive() JSONException" + e.toString());
        }


        if (alertMsg == null || TextUtils.isEmpty(alertMsg)) {
            TraceLogger.debug("-- onReceive() 2. Push 수신된 데이터가 없습니다.");
            return;
        }

        //수신 메시지 저장

        String npsNo = AppPrefs.getPrefString(context, "NpsNoPrefKey");

        // Saving needs a stored subscriber number, but the message is still shown without one.
        if(!npsNo.isEmpty() ) {

            try {
                // The alert text is itself parsed as JSON with optional title and body; if parsing
                // or saving fails, the message is not stored and display still goes ahead.
                JSONObject mps = AppPrefs.parseJsonObject(convertData.getString("MESSAGE"));

                String title = (!mps.isNull("title")) ? mps.getString("title") : "";
                String body = (!mps.isNull("body")) ? mps.getString("body") : "";
                String senDate  = (!jsonObj.isNull("SENDDATE")) ? jsonObj.getString("SENDDATE") : "";

                saveMessage(npsNo,title, body,senDate);

            } catch (Exception e) {
                //저장하지않는다.
            }
        }


        boolean showPopup = false;

        //앱이 포그라운드일 때 팝업 표시
        if(isAppForeground(context)) {
            // showPopup is passed to setBadgeInfo as isMinus, so a popup shown in the foreground
            // lowers the badge by one.
            showPopup = true;
            showPushPopup(convertData.toString());
        }
        else {
            //noti만 보여준다.
            showNotification(context, convertData.toString());
        }

        setBadgeInfo(context, aps, showPopup);
    }


    /**
     * 메시지 수신 통보
     */
    private void reportPushRead(Context context, String pushMessage) {
        PushManager.getInstance().reportNotification(context, pushMessage, "-1");
    }


    /**
     * 어플 실행 상태 확인 (백그라운드 or 포그라운드)
     */
    protected boolean isAppForeground(Context context) {
        // Foreground here needs all three conditions: MainActivity's handler exists, popups are
        // enabled in prefs and the app is not flagged as in the background.
        return (MainActivity.mainHandler != null && AppPrefs.isPushPopupEnabled(context) && !AppPrefs.isAppInBackground(context));
    }

    /**
     * PUSH 수신시 알림 표시
     */
    private void showNotification(Context context, String pushMessage) {
        TraceLogger.debug("showNotification()");
        JSONObject customKey = AppPrefs.toJsonObject(pushMessage);

        String appName = context.getString(R.string.app_name);
        String title = "", body = "";

        // Stays 0 when SEQNO is not numeric; title and body are then left untrimmed because the
        // trim lines come after the parse.
        int notificationId = 0;

        try {
            JSONObject jsonData = AppPrefs.parseJsonObject(customKey.getString("MESSAGE"));
            //title 이 없으면 ""임.
            if (!jsonData.isNull("title")) {
                title = jsonData.getString("title");
            }

            if (!jsonData.isNull("body")) {
                body = jsonData.getString("body");
            }
            // A non-numeric SEQNO throws NumberFormatException, which this catch also handles.
            notificationId = Integer.parseInt(customKey.getString("SEQNO"));

            title = title.trim(); //끝공백제거
            body = body.trim();

        } catch (JSONException | NumberFormatException e) {
            TraceLogger.debug("++ showPushNotiDialog() JSONException !!");
        }
        String channelId = context.getString(R.string.default_notification_channel_id);

        // Tapping the notification opens NotificationLaunchReceiver with the repacked JSON as the
        // PushMessage extra.
        Intent notificationIntent = new Intent(context, NotificationLaunchReceiver.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("PushMessage", pushMessage);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and opens its own message.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.noti_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(appName)
                .setContentText(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the tag "upns" with the same id, so a second push with the same sequence
        // number replaces the first.
        mNotificationManager.notify("upns",notificationId, builder.build());

    }

    /**
     * 뱃지정보 갱신하기 (빼기 or 더하기)
     */
    public void setBadgeInfo(Context context, String badgeNo, boolean isMinus) {
        TraceLogger.debug(">> setBadgeInfo() badgeNo: " + badgeNo + " Minus: " + isMinus);

        // Payloads without aps have a null badge, so the badge is left unchanged.
        if(TextUtils.isEmpty(badgeNo))
        {
            TraceLogger.debug("-- setBadgeInfo() badgeNo is null");
            return;
        }

        try {
            int count = Integer.parseInt(badgeNo);
            // Example: badge "3" sets 2 when isMinus is true and 3 when it is false; a non-numeric
            // badge is logged and ignored.
            BadgeHelper.setBadgeCount(context, (isMinus ? count - 1 : count), 1);

        } catch (NumberFormatException e) {
            TraceLogger.error("-- setBadgeInfo() error: " + e.getCause());
        }

    }

    /**
     * PUSH 알림창 처리 ( 전역 HANDLER Param: PUSH MESSAGE)
     */
    public void showPushPopup(String jsonData) {

        TraceLogger.debug(">> showPushPopup() message: " + jsonData);

        if (MainActivity.mainHandler != null) {

            // Sends message what 0 with the repacked JSON string in obj; when the handler is null,
            // the popup is skipped without notice.
            Message message = MainActivity.mainHandler.obtainMessage(0);
            message.obj = jsonData;
            MainActivity.mainHandler.sendMessage(message);
        }

    }

    public void saveMessage(String npsNo, String title, String body, String senDate) {

        // The Realm instance is closed in finally whether the transaction succeeds or throws.
        Realm realm = Realm.getDefaultInstance();

        try {
            final NotiData noti = new NotiData();
            noti.setNpsNo(npsNo);
            noti.setTitle(title);
            noti.setBody(body);
            noti.setSendDate(senDate);
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            // The registration time is the device's local time, formatted as "yyyy-MM-dd
            // HH:mm:ss".
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String strDate= sdfNow.format(date);

            noti.setRegDate(strDate);

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // pid is one past the current maximum and is computed inside the write
                    // transaction, so the read and the insert happen together. The first stored
                    // message gets 1; a maximum of 7 gives 8.
                    int pid = 1;
                    Number max = realm.where(NotiData.class).max("pid");
                    if (max != null) {
                        pid = max.intValue() + 1;
                    }
                    noti.setPid(pid);

                    realm.copyToRealm(noti);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

    }

}
