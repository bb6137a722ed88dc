/*
 * UPNS/UPNC counterpart of GcmPushService. It maps registrar callbacks to runTask with the same
 * integer task codes and picks codes from stored values by the same rules, but reads the UPNS_PSID
 * key. Unlike the GCM variant, a registration failure only logs and sends no task. The reset and
 * app-start callbacks send tasks 16 and 9 with a null payload. The stop callback takes its push
 * type from the current config and its cuid from stored CUID, then calls
 * UPNSJobService.clientId().
 */
package app.client.push.library.service;

import android.content.Context;

import m.client.push.library.PushHandler;

import org.json.JSONObject;

import common.DebugLogger;
import common.PushInfo;
import common.ReadMessageInfo;
import common.SendMessageInfo;
import common.PushException;
import app.push.util.AuthKeyGenerator;
import app.push.util.PushUtils;

/*
*  UPNS, UPNC 서비스인 경우에 서비스에서 해야 될 작업들을 정의한 클래스
* */
public abstract class UpnsPushService extends PushRegistrar {
    private final static String TAG3 = "e";

    @Override
    public void onRegistrationTokenReceived(Context context, String registrationId) {
        // These use the same codes as the GCM variant: 10 for a received token and 11 for a
        // changed id.
        runTask(context, registrationId, 10);
    }

    // fcm, gcm registrationId
    @Override
    public void onRegistrationIdChanged(Context context, String registrationId) {
        runTask(context, registrationId, 11);
    }

    /**
     * PushClient 서버에 Device/User 정보 등록 됨
     * */
    @Override
    public void onServiceRegistered (Context context, PushInfo info) {
        runTask(context, info, 4);
    }

    /**
     * PushClient 서버에 Device/User 정보 업데이트 됨
     * */
    @Override
    public void onServiceUpdated (Context context, PushInfo info) {
        runTask(context, info, 5);
    }

    /**
     * PushClient 서버에 Device/User 정보 등록 실패
     * */
    @Override
    public void onRegistrationFailed (Context context, PushInfo info) {
        // No runTask call is made for this callback.
        DebugLogger.log(TAG3, "[updatePushServiceDate] Not supported UPNS.");
    }
    /**
     * PushClient 서버에 Device/User 정보 삭제됨
     * */
    @Override
    public void onServiceUnregistered (Context context, PushInfo info) {
        // The stored UPNS_PSID decides the task: empty sends task 1 unchanged, a value equal to
        // info's psid sends task 1 with prevPsid set, and a different value sends task 2 with
        // prevPsid set.
        String pushPsid = PushUtils.getConfigString("UPNS_PSID", context);
        if(pushPsid.equals("")) {
            runTask(context, info, 1);
            DebugLogger.log(TAG3, "[registService] REGISTER_PUSHSERVICE 1");
        } else if(!pushPsid.equals("") && pushPsid.equals(info.getPsid())) {
            int tempOffset = 1;
            int offset = PushUtils.getIntValue("1", context, tempOffset);
            String localUpdateDate = PushUtils.getStoredString("0", context, "0");
            AuthKeyGenerator authKeyGenerator = new AuthKeyGenerator();
            // parseInt throws NumberFormatException for a non-integer stored value, which escapes
            // this callback before any task is sent.
            int localDate = Integer.parseInt(localUpdateDate);
            int chkDate  = Integer.parseInt(authKeyGenerator.generate((offset * (-1)), ""));

            DebugLogger.log(TAG3, "[registService] localUpdateDate:"+localUpdateDate+", chkDate:"+chkDate);

            // Recording the stored PSID as prevPsid lets the receiver of task 1 compare the old
            // and current ids.
            info.setPrevPsid(pushPsid);
            info.setPsid(info.getPsid());

            runTask(context, info, 1);
            DebugLogger.log(TAG3, "[registService] REGISTER_PUSHSERVICE 6");
        } else {
            // update service
            info.setPrevPsid(pushPsid);
            info.setPsid(info.getPsid());
            // A changed PSID is sent as task 2 carrying both ids.
            runTask(context, info, 2);
            DebugLogger.log(TAG3, "[registService] UPDATE_PUSHSERVICE 2");
        }
    }

    /**
     * 서비스 등록 상태 확인
     * */
    @Override
    public void onServiceRegisterRequested(Context context, PushInfo info) {
        // Same date check as in GcmPushService.
        int offset = PushUtils.getIntValue("2", context, 2);
        String localUpdateDate = PushUtils.getStoredString("0", context, "0");
        AuthKeyGenerator authKeyGenerator = new AuthKeyGenerator();
        int localDate = Integer.parseInt(localUpdateDate);
        int chkDate  = Integer.parseInt(authKeyGenerator.generate((offset * (-1)), ""));

        // With stored "0" this sends task 0 whatever the generated value is; with stored 30 and
        // generated 25 it sends task 1.
        if ("0".equals(localUpdateDate) || localDate < chkDate) {
            runTask(context, info, 0);
            DebugLogger.log(TAG3, "[checkOnService] CHECK_ON_PUSHSERVICE 79");
        } else {
            runTask(context, info, 1);
        }
    }

    /**
     * PushClient 서버에 유저정보 업데이트 됨
     * */
    @Override
    public void onUserRegistered (Context context, PushInfo info) {
        runTask(context, info, 13);
    }

    /**
     * 유저 설정정보 갱신 데이터 수신 콜백
     * */
    @Override
    public void onConfigReceived (Context context, JSONObject json) {
        runTask(context, json, 14);
    }

    /**
     * 메세지 수신 됨
     * */
    @Override
    public void onPushReceived (Context context, JSONObject json) {
        runTask(context, json, 15);
    }

    /**
     * 메세지 전송
     * */
    @Override
    public void onSendMessage (Context context, SendMessageInfo info) {
        runTask(context, info, 8);
    }

    /**
     * NDHS ACK 송신 이벤트
     * */
    @Override
    public void onSendResult (Context context, ReadMessageInfo info) {
        runTask(context, info, 6);
    }

    /**
     * NDHS ACK 송신 결과 수신 이벤트
     * */
    @Override
    public void onSendAckReported (Context context, ReadMessageInfo info) {
        runTask(context, info, 7);
    }

    /**
     * NDHS 초기화 됨
     * */
    @Override
    public void onServiceReset (Context context) {
        // Task 16 is sent with a null payload, as there is no event data to carry.
        runTask(context, null, 16);
    }

    /**
     * UPNS, UPNC Client 구동
     * */
    @Override
    public void onAppStarted(Context context) {
        // Task 9 also carries a null payload.
        runTask(context, null, 9);
    }

    /**
     * PushClient 서버에 Device/User 정보 갱신을 위한 파라미터 갱신 처리
     * */
    @Override
    public void onServiceStopped(Context context) {
        // The PushInfo is built from stored values; unlike the GCM variant, the push type comes
        // from the current config and the cuid comes directly from stored CUID, with "GUEST" as
        // the fallback.
        PushInfo info = new PushInfo();
        info.setPackageName(PushUtils.getAppPackageName(context));
        info.setDeviceId(PushUtils.getConfigString("DEVICE_ID", context));
        info.setPushType(PushHandler.getInstance().getConfig(context).getPushType());
        info.setCuid(PushUtils.getStoredString("CUID", context, "GUEST"));
        info.setPsid(PushUtils.getConfigString("UPNS_PSID", context));
        // Task 3 is queued before clientId is called, so a PushException from clientId cannot
        // prevent it.
        runTask(context, info, 3);
        DebugLogger.log(TAG3, "[unRegistService]");

        try {
            // The return value is discarded, and a PushException is only printed.
            UPNSJobService.clientId();
        } catch (PushException e) {
            e.printStackTrace();
        }
    }
}
