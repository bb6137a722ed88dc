/*
 * Handles the outcome of the HTTP request that fetches an authentication request for an
 * OPAuthentication instance. A transport error, an empty body, a parse failure, a null parse
 * result or a non-success status code each goes to the authenticator's sendError and ends the
 * call. On success it sets or clears the authenticator's customChallenge according to the returned
 * custom challenge version, picks the message to send, and calls prepareContext and then
 * handleAuthRequest. Last, it posts a bundle with that message to the authenticator's
 * fidoClientHandler.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.StatusCode;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

class AuthCallback implements IRaonHTTPCallback {

    /**
     * Shared with the caller: this callback writes its customChallenge field and reads its
     * clientConfig, appId and fidoClientHandler.
     */
    final OPAuthentication authenticator;

    AuthCallback(OPAuthentication authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + errorCode);
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + errorMessage);
        // Transport errors are passed on with the code and message unchanged.
        this.authenticator.sendError(errorCode, errorMessage);
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
    }

    @Override
    public void onSuccess(String response, String clientDataHASH, String httpStatusCode) {
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));

        // An empty body is rejected with 206005 before any parsing is tried.
        if (response == null || response.isEmpty()) {
            OnePassLogger.e(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
            this.authenticator.sendError(206005, ErrorCode.xorDecode(""));
            OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
            return;
        }

        String customChallengeVersion;
        String message = null;
        ReturnUAFRequest returnUAFRequest;
        try {
            returnUAFRequest = ReturnUAFRequest.fromJSON(response);
        } catch (Exception e) {
            OnePassLogger.e(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
            OnePassLogger.e(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + e.getMessage());
            // Any exception thrown while parsing maps to 206003, while a parse that returns null
            // maps to 206004 below.
            this.authenticator.sendError(206003, ErrorCode.xorDecode(""));
            OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
            return;
        }

        if (returnUAFRequest == null) {
            OnePassLogger.e(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
            this.authenticator.sendError(206004, ErrorCode.xorDecode(""));
            OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
            return;
        }

        // Any status other than 101200 is a failure. The error text is taken from the uafRequest
        // parsed as JSON. If that is not valid JSON, or getString finds no such key, the
        // JSONException leaves errorMsg null and StatusCode.describe supplies the text. The long
        // status is narrowed to int for both calls.
        if (returnUAFRequest.getStatusCode() != 101200L) {
            String errorMsg = null;
            try {
                JSONObject uafReqJS = new JSONObject(returnUAFRequest.getUafRequest());
                errorMsg = uafReqJS.getString(ErrorCode.xorDecode(""));
            } catch (JSONException e) {
                OnePassLogger.e(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + e.getMessage());
            }

            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = StatusCode.describe((int) returnUAFRequest.getStatusCode());
            }

            this.authenticator.sendError((int) returnUAFRequest.getStatusCode(), errorMsg);
            OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
            return;
        }

        customChallengeVersion = returnUAFRequest.getCustomChallengeVersion();
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + customChallengeVersion);

        // Null version: the raw request is sent and any customChallenge left from an earlier run
        // is cleared. An empty string: a challenge is built and tagged, but the raw request is
        // still sent. Any other value: the challenge bytes are put into the message through
        // buildUafMessage.
        if (customChallengeVersion == null) {
            // use original uafRequest
            message = returnUAFRequest.getUafRequest();
            this.authenticator.customChallenge = null;
        } else if (customChallengeVersion.equals("")) {
            // use original uafRequest, but build customChallenge object
            try {
                this.authenticator.customChallenge = this.authenticator.buildCustomChallenge(returnUAFRequest.getUafRequest());
            } catch (OPException e) {
                OnePassLogger.e(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + e.getMessage());
                // A failed build is reported with the exception's own code and message, and
                // nothing is sent to the FIDO client.
                this.authenticator.sendError(e.getCode(), e.getMessage());
                return;
            }
            if (this.authenticator.customChallenge != null) {
                this.authenticator.customChallenge.setCustomChallengeVersion(customChallengeVersion);
            }
            message = returnUAFRequest.getUafRequest();
        } else {
            // use customChallenge
            try {
                this.authenticator.customChallenge = this.authenticator.buildCustomChallenge(returnUAFRequest.getUafRequest());
            } catch (OPException e) {
                OnePassLogger.e(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + e.getMessage());
                this.authenticator.sendError(e.getCode(), e.getMessage());
                return;
            }

            if (this.authenticator.customChallenge != null) {
                this.authenticator.customChallenge.setCustomChallengeVersion(customChallengeVersion);
                message = this.authenticator.buildUafMessage(returnUAFRequest.getUafRequest(), this.authenticator.customChallenge.getCustomChallengeBytes());
            } else {
                message = returnUAFRequest.getUafRequest();
            }
        }

        this.authenticator.prepareContext();
        // handleAuthRequest always gets the raw request, even when message holds the rebuilt form
        // with the custom challenge.
        this.authenticator.handleAuthRequest(returnUAFRequest.getUafRequest());
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode("") + message);

        // The channelBindings value is the clientDataHASH passed to onSuccess, unchanged.
        Bundle data = new Bundle();
        data.putString("Type", "UAF_OPERATION");
        data.putString("message", message);
        data.putString("channelBindings", clientDataHASH);
        data.putString("fidoClientType", this.authenticator.clientConfig.getFidoClientType());
        // The cast needs the authenticator to be a SessionParams at run time, or it throws
        // ClassCastException.
        data.putString(ErrorCode.xorDecode(""), ((SessionParams) this.authenticator).appId);

        Message msg = new Message();
        // The handler on fidoClientHandler tells this request apart from other messages by what =
        // 1.
        msg.what = 1;
        msg.setData(data);
        this.authenticator.fidoClientHandler.sendMessage(msg);
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), ErrorCode.xorDecode(""));
    }

    private static final String TAG = "OPAuthentication";
}
