/*
 * WorkManager worker that stops the push service when the configured push type is FCM or GCM. For
 * any other type it reconnects through the shared UPNSJobService state, connects only for UPNS or
 * UPNC, and restarts the push service. Both paths return success.
 */
package app.client.push.library.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import common.Logger;
import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import app.push.util.PushServiceControl;

public class UPNSListenableWork extends Worker {

    public UPNSListenableWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Any exception here, such as a missing config, falls through to the reconnect path
        // instead of failing the work.
        try {
            // FCM , GCM service stop
            Logger.info(PushHandler.getInstance().getConfig(getApplicationContext()).getPushType());
            if (PushHandler.getInstance().getConfig(getApplicationContext()).getPushType().equals("FCM")
                    || PushHandler.getInstance().getConfig(getApplicationContext()).getPushType().equals("GCM")) {

                PushHandler.getInstance().stopPushService(getApplicationContext());
                Logger.debug("upns stop");
                return Result.success();
            }
        } catch (Exception e) {
        }

        try {

            Logger.debug("reconnect");
            // reconnect runs for every type that is not FCM or GCM, while connect below runs only
            // for UPNS or UPNC.
            UPNSJobService.serverInfoRequested().reconnect(getApplicationContext());
            String pustType = PushHandler.getInstance().getConfig(getApplicationContext()).getPushType();

            if (!TextUtils.isEmpty(pustType)) {
                // FCM, GCM 일 때는 하지 않음.
                if (pustType.equals("UPNS") || pustType.equals("UPNC")) {
                    // 커넥션시도
                    UPNSJobService.serverInfoRequested().connect(getApplicationContext());
                }
            }
        } catch (Exception e) {
        }

        // Reached after the second try block even when both blocks threw.
        PushServiceControl.restart(getApplicationContext());
        return Result.success();
    }
}
