/*
 * Turns a request Bundle into an Intent for the UAF client and starts the operation. sendRequest
 * copies the Type value and the fields that type needs, throwing OPException when a required field
 * is missing. It then registers the caller's handler and request code with the UAFClient singleton
 * before starting the operation. The MSG_ constants are the request codes other classes pass in,
 * such as 3501 for registration.
 */
package com.priretec.onepass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;

public class FidoClientManager {
    public static final String KEY_CHANNEL_BINDINGS = "channelBindings";
    public static final String KEY_FIDO_CLIENT_TYPE = "fidoClientType";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_RESPONSE_CODE = "responseCode";
    public static final int MSG_AUTHENTICATE = 3502;
    public static final int MSG_BASE = 3000;
    public static final int MSG_DEREGISTER = 3503;
    public static final int MSG_DISCOVER = 3500;
    public static final int MSG_REGISTER = 3501;
    private static final String TAG = "OPFidoClientManager";
    public static final String TYPE_KEY = "Type";
    private Handler callbackHandler = null;
    public Context context;
    private String lastType = null;

    public FidoClientManager(Context context) {
        this.context = context;
    }

    /**
     * Types other than the three handled ones, including a missing Type, get an Intent holding
     * only UAFIntentType and reach the client without any field check.
     */
    public void sendRequest(Bundle request, int requestCode, OPHandler resultHandler) throws OPException {
        String str = TAG;
        OnePassLogger.d(str, RaonResultCode.decode(""), AuthException.decode(""));
        String type = request.getString("Type");
        OnePassLogger.i(str, RaonResultCode.decode(""), AuthException.decode("") + request);
        OnePassLogger.i(str, RaonResultCode.decode(""), AuthException.decode("") + requestCode);
        OnePassLogger.i(str, RaonResultCode.decode(""), AuthException.decode("") + type);
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", type);
        // CHECK_POLICY needs a message, while origin is optional.
        if ("CHECK_POLICY".equals(type)) {
            String message = request.getString("message");
            if (message != null) {
                intent.putExtra(KEY_MESSAGE, message);
                String origin = request.getString(KEY_ORIGIN);
                if (origin != null) {
                    intent.putExtra(KEY_ORIGIN, origin);
                }
            } else {
                throw new OPException(RaonResultCode.decode(""));
            }
        } else if ("UAF_OPERATION".equals(type)) {
            String message2 = request.getString("message");
            if (message2 != null) {
                intent.putExtra(KEY_MESSAGE, message2);
                String origin2 = request.getString(KEY_ORIGIN);
                if (origin2 != null) {
                    intent.putExtra(KEY_ORIGIN, origin2);
                }
                String channelBindings = request.getString(KEY_CHANNEL_BINDINGS);
                if (channelBindings != null) {
                    intent.putExtra(KEY_CHANNEL_BINDINGS, channelBindings);
                    intent.putExtra(AuthException.decode(""), request.getString(RaonResultCode.decode("")));
                } else {
                    throw new OPException(RaonResultCode.decode(""));
                }
            } else {
                throw new OPException(AuthException.decode(""));
            }
        } else if ("UAF_OPERATION_COMPLETION_STATUS".equals(type)) {
            String message3 = request.getString("message");
            if (message3 != null) {
                intent.putExtra(KEY_MESSAGE, message3);
                intent.putExtra(KEY_RESPONSE_CODE, request.getInt(KEY_RESPONSE_CODE));
            } else {
                throw new OPException(AuthException.decode(""));
            }
        }
        UAFClient fidoClient = UAFClient.getInstance();
        // The handler and request code are set before the operation starts, so they are in place
        // for whatever result the operation produces.
        fidoClient.setResponseHandler(resultHandler, requestCode);
        fidoClient.startUafOperation(this.context, intent);
        OnePassLogger.d(TAG, RaonResultCode.decode(""), AuthException.decode(""));
    }

    public void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }
}
