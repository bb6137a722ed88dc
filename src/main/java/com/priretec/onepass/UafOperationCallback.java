/*
 * Handles the server's HTTP reply for a deregistration session and turns it into a UAF operation
 * request for the session's handler. onError and every failing branch of onSuccess end in
 * session.reportError. A usable reply parses into ReturnUAFRequest, must carry status 101200 and a
 * UAF request, and then has its custom challenge prepared according to the challenge version. The
 * resulting message, channel bindings, client type and app id are bundled and posted to handler2
 * as message 1. The session's uafMessage and customChallenge fields are written here for the
 * session's later use.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.StatusCode;

import org.json.JSONException;
import org.json.JSONObject;

class UafOperationCallback implements IRaonHTTPCallback{
    /**
     * Deregistration session whose fields this callback fills and whose reportError receives every
     * failure.
     */
    final DeregisterProcess session;

    UafOperationCallback(DeregisterProcess process) {
        this.session = process;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        OnePassLogger.d("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
        OnePassLogger.i("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode("") + errorCode);
        OnePassLogger.i("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode("") + errorMessage);
        this.session.reportError(errorCode, errorMessage);
        OnePassLogger.d("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));

    }

    @Override
    public void onSuccess(String response, String channelBindings, String extra) {
        OnePassLogger.d("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
        // A null or empty body skips parsing and is reported as error 206005 in the final else
        // branch.
        if (response != null && !response.isEmpty()) {
            ReturnUAFRequest uafRequest;
            try {
                uafRequest = ReturnUAFRequest.fromJSON(response);
                // uafMessage is stored before the status is checked, so it is set even when the
                // reply carries an error status.
                this.session.uafMessage = uafRequest.getUafRequest();
            } catch (Exception e) {
                OnePassLogger.e("OPDeregister", StringDecoder.decode(""), ((new StringBuilder()).insert(0, ResponseManager.decodeXor(""))).append(e.getMessage()).toString());
                OnePassLogger.e("OPDeregister", StringDecoder.decode(""), ResponseManager.decodeXor(""));
                // Any exception while parsing, not only a JSON error, is reported as 206003.
                this.session.reportError(206003, StringDecoder.decode(""));
                OnePassLogger.d("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
                return;
            }

            // any status other than 101200 is reported as an error
            if (uafRequest.getStatusCode() != 101200L) {
                String errorMessage;
                try {
                    // The error text is read from a field of the UAF request JSON; unparsable JSON
                    // leaves it null.
                    errorMessage = (new JSONObject(uafRequest.getUafRequest())).getString(StringDecoder.decode(""));
                } catch (JSONException e) {
                    OnePassLogger.e("OPDeregister", ResponseManager.decodeXor(""), ((new StringBuilder()).insert(0, StringDecoder.decode(""))).append(e.getMessage()).toString());
                    errorMessage = null;
                }

                if (errorMessage == null || errorMessage.isEmpty()) {
                    // Falls back to the standard text for the status code, so a reply with no
                    // message gets StatusCode.describe of its own code.
                    errorMessage = StatusCode.describe((int)uafRequest.getStatusCode());
                }

                // The long status is narrowed to int for reporting.
                this.session.reportError((int)uafRequest.getStatusCode(), errorMessage);
                OnePassLogger.d("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
                return;
            }

            if (uafRequest.getUafRequest() == null) {
                OnePassLogger.i("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
                OnePassLogger.i("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
                // A success status without a UAF request is still reported through reportError,
                // using code 101200.
                this.session.reportError(101200, ResponseManager.decodeXor(""));
                return;
            }

            String challengeVersion = uafRequest.getCustomChallengeVersion();
            OnePassLogger.i("OPDeregister", StringDecoder.decode(""), ((new StringBuilder()).insert(0, ResponseManager.decodeXor(""))).append(challengeVersion).toString());
            String message;
            // Without a challenge version, the request is sent as received and any custom
            // challenge from an earlier reply is cleared.
            if (challengeVersion == null) {
                message = uafRequest.getUafRequest();
                this.session.customChallenge = null;
            } else if (challengeVersion.equals("")) {
                try {
                    this.session.customChallenge = this.session.createCustomChallenge(uafRequest.getUafRequest());
                } catch (OPException e) {
                    OnePassLogger.e("OPDeregister", StringDecoder.decode(""), ((new StringBuilder()).insert(0, ResponseManager.decodeXor(""))).append(e.getMessage()).toString());
                    this.session.reportError(e.getCode(), e.getMessage());
                    return;
                }

                if (this.session.customChallenge != null) {
                    this.session.customChallenge.setCustomChallengeVersion(challengeVersion);
                }

                message = uafRequest.getUafRequest();
            } else {
                try {
                    this.session.customChallenge = this.session.createCustomChallenge(uafRequest.getUafRequest());
                } catch (OPException e) {
                    OnePassLogger.e("OPDeregister", StringDecoder.decode(""), ((new StringBuilder()).insert(0, ResponseManager.decodeXor(""))).append(e.getMessage()).toString());
                    this.session.reportError(e.getCode(), e.getMessage());
                    return;
                }

                // createCustomChallenge may return null, in which case the request is sent
                // unchanged; otherwise the request is rebuilt with the challenge bytes.
                if (this.session.customChallenge != null) {
                    this.session.customChallenge.setCustomChallengeVersion(challengeVersion);
                    String requestJson = uafRequest.getUafRequest();
                    byte[] challengeBytes = this.session.customChallenge.getCustomChallengeBytes();
                    message = this.session.buildRegistrationResponse(requestJson, challengeBytes);
                } else {
                    message = uafRequest.getUafRequest();
                }
            }

            // These session steps run only after the message is settled, so a failure in an
            // earlier branch never reaches them.
            this.session.prepareAdditionalInfo();
            this.session.storeAaids(uafRequest.getUafRequest());
            Bundle bundle = new Bundle();
            bundle.putString("Type", "UAF_OPERATION");
            bundle.putString("message", message);
            bundle.putString("channelBindings", channelBindings);
            bundle.putString("fidoClientType", this.session.infoJob.getFidoClientType());
            bundle.putString(StringDecoder.decode(""), this.session.appId);
            Message handlerMessage = new Message();
            handlerMessage.what = 1;
            handlerMessage.setData(bundle);
            this.session.handler2.sendMessage(handlerMessage);

            OnePassLogger.d("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
        } else {
            OnePassLogger.e("OPDeregister", ResponseManager.decodeXor(""), StringDecoder.decode(""));
            this.session.reportError(206005, ResponseManager.decodeXor(""));
            OnePassLogger.d("OPDeregister", StringDecoder.decode(""), ResponseManager.decodeXor(""));
        }
    }
}
