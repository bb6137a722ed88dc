/*
 * Maps each registrar callback to runTask with a fixed integer task code and a payload, which may
 * be a token string, PushInfo, JSONObject or message info. Most callbacks forward their argument
 * unchanged. The registration-failure, unregister and register-request callbacks first read stored
 * values through PushUtils and pick the task code from them. Two of these compare a stored string
 * under key "0" (default "0"), parsed as an int, with AuthKeyGenerator's output for a negated
 * stored offset. The reset and app-start callbacks do nothing, and the stop callback rebuilds its
 * PushInfo from stored configuration.
 */
package app.client.push.library.service;

import android.content.Context;

import org.json.JSONObject;

import common.DebugLogger;
import common.PushInfo;
import common.ReadMessageInfo;
import common.SendMessageInfo;
import app.push.util.AuthKeyGenerator;
import app.push.util.PushUtils;

/*
*  FCM이나 GCM 서비스인 경우에 서비스에서 해야 될 작업들을 정의한 클래스
* */
public abstract class GcmPushService extends PushRegistrar {
    private final static String TAG = "a";

    @Override
    public void onRegistrationTokenReceived(Context context, String registrationId) {
        // Token receipt and id change pass the raw string payload and differ only in task code, 10
        // versus 11.
        runTask(context, registrationId, 10);
    }

    // fcm, gcm registrationId
    @Override
    public void onRegistrationIdChanged(Context context, String registrationId) {
        runTask(context, registrationId, 11);
    }

    /**
     * PushClient 서버에 Device/User 정보 등록됨
     */
    @Override
    public void onServiceRegistered(Context context, PushInfo info) {
        runTask(context, info, 4);
    }

    /**
     * PushClient 서버에 Device/User 정보 업데이트
     */
    @Override
    public void onServiceUpdated(Context context, PushInfo info) {
        runTask(context, info, 5);
    }

    /**
     * PushClient 서버에 Device/User 정보 등록 실패
     */
    @Override
    public void onRegistrationFailed(Context context, PushInfo info) {
        DebugLogger.log(TAG, "##### upPushServiceDate call");
        AuthKeyGenerator authKeyGenerator = new AuthKeyGenerator();

        int tempoffset = 1;
        // The offset comes from stored int key "1", defaulting to 1, and is negated before
        // generate is called.
        int offset = PushUtils.getIntValue("1", context, tempoffset);

        String localUpdateDate = PushUtils.getStoredString("0", context, "0");
        // Integer.parseInt throws NumberFormatException if the stored value is not a plain
        // integer; the default "0" parses to 0.
        int localDate = Integer.parseInt(localUpdateDate);
        int chkDate = Integer.parseInt(authKeyGenerator.generate((offset * (-1)), ""));
        DebugLogger.log(TAG, "######### checkLocalUpdateDate:" + localUpdateDate + " ::: checkDate:" + chkDate);

        // Task 1 is chosen only when a non-default stored value is at least the generated one:
        // stored 20 against generated 15 gives task 1, while stored "0" or 10 gives task 0.
        if (!"0".equals(localUpdateDate) && localDate >= chkDate) {
            runTask(context, info, 1);
        } else {
            runTask(context, info, 0);
        }

    }

    /**
     * PushClient 서버에 Device/User 정보 삭제됨
     */
    @Override
    public void onServiceUnregistered(Context context, PushInfo info) {
        // The stored GCM_PSID selects one of three cases: nothing stored, the same as info's psid,
        // or different.
        String pushPsid = PushUtils.getConfigString("GCM_PSID", context);
        if (pushPsid.equals("")) {
            // With no stored PSID the info is sent unchanged as task 1.
            runTask(context, info, 1);
            DebugLogger.log(TAG, "[registService] REGISTER_PUSHSERVICE 1");
        } else if (pushPsid.equals(info.getPsid())) {
            AuthKeyGenerator authKeyGenerator = new AuthKeyGenerator();
            int tmpoffset = 1;
            int offset = PushUtils.getIntValue("1", context, tmpoffset);
            String localUpdateDate = PushUtils.getStoredString("0", context, "0");
            int localDate = Integer.parseInt(localUpdateDate);
            int chkDate = Integer.parseInt(authKeyGenerator.generate((offset * (-1)), ""));

            DebugLogger.log(TAG, "[registService] localUpdateDate:" + localUpdateDate + ", chkDate:" + chkDate);

            // The stored PSID is recorded as the previous one before task 1, so on a match
            // prevPsid and psid are equal.
            info.setPrevPsid(pushPsid);
            info.setPsid(info.getPsid());
            runTask(context, info, 1);

            DebugLogger.log(TAG, "[registService] REGISTER_PUSHSERVICE 6");
        } else {
            // update service
            info.setPrevPsid(pushPsid);
            // A differing stored PSID becomes prevPsid and the code switches to task 2, so the
            // receiver gets both the old and the current id.
            info.setPsid(info.getPsid());
            runTask(context, info, 2);
            DebugLogger.log(TAG, "[registService] UPDATE_PUSHSERVICE 2");
        }
    }

    /**
     * 서비스 등록 상태 확인
     */
    @Override
    public void onServiceRegisterRequested(Context context, PushInfo info) {
        // This check reads its offset from stored int key "2" with default 2, not key "1". The
        // branch below is the inverse of onRegistrationFailed's, so the same stored and generated
        // values select the same task.
        int offset = PushUtils.getIntValue("2", context, 2);
        String localUpdateDate = PushUtils.getStoredString("0", context, "0");
        AuthKeyGenerator authKeyGenerator = new AuthKeyGenerator();
        int localDate = Integer.parseInt(localUpdateDate);
        int chkDate = Integer.parseInt(authKeyGenerator.generate((offset * (-1)), ""));

        if ("0".equals(localUpdateDate) || localDate < chkDate) {
            runTask(context, info, 0);
            DebugLogger.log(TAG, "#### registService ~~! CHECK_ON_PUSHSERVICE");
        } else {
            // A recent date sends task 1.
            runTask(context, info, 1);
        }
    }

    /**
     * PushClient 서버에 유저정보 업데이트 됨
     */
    @Override
    public void onUserRegistered(Context context, PushInfo info) {
        runTask(context, info, 13);
    }

    /**
     * 유저 설정정보 갱신 데이터 수신 콜백
     */
    @Override
    public void onConfigReceived(Context context, JSONObject json) {
        // JSON payloads pass through untouched as tasks 14 and 15.
        runTask(context, json, 14);
    }

    /**
     * 메세지 수신 됨
     */
    @Override
    public void onPushReceived(Context context, JSONObject json) {
        runTask(context, json, 15);
    }

    /**
     * 메세지 전송
     */
    @Override
    public void onSendMessage(Context context, SendMessageInfo info) {
        runTask(context, info, 8);
    }


    /**
     * NDHS Ack 송신 이벤트
     */
    @Override
    public void onSendResult(Context context, ReadMessageInfo info) {
        runTask(context, info, 6);
    }

    /**
     * NDHS Ack 송신 결과 수신 이벤트
     */
    @Override
    public void onSendAckReported(Context context, ReadMessageInfo info) {
        runTask(context, info, 7);
    }

    /**
     * NDHS 초기화 됨
     */
    @Override
    public void onServiceReset(Context context) {
    }

    /**
     * UPNS, UPNC Client 구동
     */
    @Override
    public void onAppStarted(Context context) {

    }
    /**
     * PushClient 서버에 Device/User 정보 갱신을 위한 파라미터 갱신 처리
     */
    @Override
    public void onServiceStopped(Context context) {
        // A fresh PushInfo is built from stored configuration rather than received, with the push
        // type fixed to "GCM".
        PushInfo info = new PushInfo();

        info.setPackageName(PushUtils.getAppPackageName(context));
        info.setDeviceId(PushUtils.getConfigString("DEVICE_ID", context));

        String pushType = "GCM";
        info.setPushType(pushType);
        // PushUtils resolves the cuid for this push type, falling back to "GUEST".
        info.setCuid(PushUtils.getCuid(context, "GUEST", pushType));
        info.setPsid(PushUtils.getConfigString("GCM_PSID", context));

        runTask(context, info, 3);
    }
}
