package app.client.push.library.service;

import java.util.Map;

import android.content.Context;

/**
 * A receiver-server call made for the UPNS connection itself: the communication configuration
 * (rcv_comm_configuration) or a new UPNS server address (reAllocateUpns). The result map comes
 * back through onResult on a worker thread.
 */
public abstract class PushServerTask extends UpnsPushService {

    public abstract void onResult(Map<String, String> result);

    /**
     * Both requests below report through this callback, which passes the map to onResult.
     */
    @Override
    public void onRegistrationResult(Map<String, String> result) {
        onResult(result);
    }

    /**
     * Goes through the app-start path of UpnsPushService.
     */
    public void requestServerConfig(Context context) {
        onAppStarted(context);
    }

    /**
     * Goes through the service-reset path of UpnsPushService.
     */
    public void requestReconnectServerInfo(Context context) {
        onServiceReset(context);
    }
}
