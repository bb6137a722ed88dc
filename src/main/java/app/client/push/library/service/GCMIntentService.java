/*
 * Forwards Firebase Cloud Messaging callbacks to the MessageHandler singleton, always passing the
 * application context rather than the service itself.
 */
package app.client.push.library.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.MessageHandler;
import app.push.util.PushUtils;

public class GCMIntentService extends FirebaseMessagingService {

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        MessageHandler.getInstance().startGcmService(getApplicationContext(), rootIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Messages that PushUtils does not recognise as service push messages are dropped after
        // the superclass call.
        if (PushUtils.isServicePushMessage(message)) {
            MessageHandler.getInstance().onMessageReceived(getApplicationContext(), message);
        }
    }

    @Override
    public void onNewToken(String value) {
        super.onNewToken(value);
        // The new token string is not passed on; only the handler's state is reset.
        MessageHandler.getInstance().resetState(getApplicationContext());
    }
}
