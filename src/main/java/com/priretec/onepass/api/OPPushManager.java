/*
 * Sends the device's push ID to the server and reports the outcome to the caller's callback
 * asynchronously. sendPushInfoToServer stores the request params and builds a JSON device-info
 * body from the params' context and push ID. It then posts that body to the params' server URL
 * plus the device business path, with responseHandler as the reply target. The handler reduces the
 * reply to a result code and message, and onPushResult then calls onSuccess or onFailure and
 * releases the params.
 */
package com.priretec.onepass.api;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.context.DeviceInfoUpdateContext;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.onepass.param.OPRequestPushParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Class의 Push 관련 API
 *
 */
public class OPPushManager {
    private final static String logTag = "OPPushManager";
    /**
     * Set on each send and read back on the response path, so a later call replaces the callback
     * that an earlier, still pending reply will reach.
     */
    private OPRequestPushParams requestParams;

    public OPPushManager() {
    }

    public void sendPushInfoToServer(OPRequestPushParams opRequestPushParams) {
        OnePassLogger.i(logTag, VerificationMethodDescriptor.decode(""), StatusReport.decode("") + opRequestPushParams.toString());
        requestParams = opRequestPushParams;

        DeviceInfoUpdateContext urequest = new DeviceInfoUpdateContext();
        urequest.init(opRequestPushParams.getContext());
        urequest.setPushId(opRequestPushParams.getPushID());
        String json = urequest.toJSON();

        // If the JSON is null or empty, no request is sent, so neither onSuccess nor onFailure is
        // called for this call.
        if (json != null && !json.isEmpty()) {
            String uri = opRequestPushParams.getTopsUrl() + ServerConfig.getDeviceBizPath();
            RaonHttpRequest.response(uri, VerificationMethodDescriptor.decode(""), json, responseHandler);
        }
        OnePassLogger.d(logTag, StatusReport.decode(""), VerificationMethodDescriptor.decode(""));
    }

    /**
     * Receives the HTTP reply and passes its data bundle, holding "DATA" and "RESULT", to
     * handlePushResponse.
     */
    private OPHandler responseHandler = new OPHandler() {
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            handlePushResponse(bundle);
        }
    };

    /**
     * Handles the server's response to the push info request
     *
     * @param bundle Response from Server
     */
    private void handlePushResponse(Bundle bundle) {
        OnePassLogger.d(logTag, VerificationMethodDescriptor.decode(""), StatusReport.decode(""));
        int pushResultCode = 0;
        String pushErrorMessage = "";

        /* HTTP response data */
        String strData = bundle.getString("DATA");

        /* HTTP result data */
        boolean httpResult = bundle.getBoolean("RESULT");
        OnePassLogger.i(logTag, VerificationMethodDescriptor.decode(""), StatusReport.decode("") + httpResult);

        // A reply counts only when the HTTP result is true and the body is non-empty; otherwise
        // the else branch reports 206021.
        if (httpResult && strData != null && !strData.isEmpty()) {
            OnePassLogger.i(logTag, VerificationMethodDescriptor.decode(""), StatusReport.decode("") + strData);
            try {
                JSONObject jsonObject = new JSONObject(strData);
                String tempCode = jsonObject.getString("resultCode");
                pushErrorMessage = jsonObject.getString(VerificationMethodDescriptor.decode(""));

                // An empty "resultCode" is treated as the success code 101200; any other value is
                // parsed as an integer, so "0" gives 0 and ends in onFailure.
                pushResultCode = ("".equals(tempCode)) ? 101200
                        : Integer.valueOf(tempCode);
            } catch (JSONException e) {
                // A missing key or malformed JSON reports 206020, with the parser's message as the
                // error text.
                pushResultCode = 206020;
                pushErrorMessage = e.getMessage();
            }
        } else {
            pushResultCode = 206021;
            pushErrorMessage = StatusReport.decode("");
        }

        final int finalPushResultCode = pushResultCode;
        final String finalPushErrorMessage = pushErrorMessage;
        OPHandler h = new OPHandler();
        // The callback is not called directly here but posted through postDelayed with a zero
        // delay.
        h.postDelayed(new Runnable() {

            public void run() {
                onPushResult(finalPushResultCode, finalPushErrorMessage);
            }
        }, 0);
        OnePassLogger.d(logTag, VerificationMethodDescriptor.decode(""), StatusReport.decode(""));
    }

    /**
     * Only 101200 counts as success; every other code goes to onFailure along with the message.
     */
    private void onPushResult(int resultCode, String errorMessage) {
        if (resultCode == 101200) {
            requestParams.getResponseCallback().onSuccess(null);
        } else {
            requestParams.getResponseCallback().onFailure(resultCode, errorMessage, null);
        }
        // Releases the params after either callback has run.
        requestParams.release();
    }

    public static void setPushId(String pushid) {
        SessionState.setSubtitle(pushid);
    }
}
