package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.StatusCode;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.processor.RegReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback used by {@link OPRegisterProcess} when the FIDO server answers a registration request.
 *
 * <p>{@link IRaonHTTPCallback#onSuccess(String, String, String)} expects a
 * {@link ReturnUAFRequest} JSON response. On a success status the custom challenge is built when a
 * version is present, and the UAF message is delivered through {@link OPRegisterProcess#messageHandler}.
 * Empty or unparsable responses, a missing {@link ReturnUAFRequest} and non-success statuses are
 * reported through {@link OPRegisterProcess#finish(int, String)}.
 */
class RegisterCallback implements IRaonHTTPCallback {
    /**
     * {@link OPRegisterProcess} that created and owns this callback.
     */
    final OPRegisterProcess registrar;

    RegisterCallback(OPRegisterProcess registrar) {
        this.registrar = registrar;
    }

    /**
     * Logs the HTTP failure and forwards its code and message to
     * {@link OPRegisterProcess#finish(int, String)}.
     */
    @Override
    public void onError(int code, String message) {
        OnePassLogger.d("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode(""));

        OnePassLogger.i("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode("") + code);
        OnePassLogger.i("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode("") + message);

        this.registrar.finish(code, message);

        OnePassLogger.d("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode(""));
    }

    /**
     * Parses the registration response and routes it either to the result handler or to
     * {@link OPRegisterProcess#finish(int, String)}.
     */
    @Override
    public void onSuccess(String res, String channelBindings, String rpInfo) {
        OnePassLogger.d("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars(""));

        if (res == null || res.isEmpty()) {
            OnePassLogger.e("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars(""));
            this.registrar.finish(206005, RegReq.xorDecode(""));
            OnePassLogger.d("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode(""));
            return;
        }

        ReturnUAFRequest returnUAFRequest = null;

        // parse Server's response
        try {
            returnUAFRequest = ReturnUAFRequest.fromJSON(res);
        } catch (Exception e) {
            OnePassLogger.e("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode("") + e.getMessage());
            OnePassLogger.e("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode(""));
            this.registrar.finish(206003, UAFDefine.xorChars(""));
            OnePassLogger.d("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars(""));
            return;
        }

        if (returnUAFRequest == null) {
            OnePassLogger.e("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars(""));
            this.registrar.finish(206004, RegReq.xorDecode(""));
            OnePassLogger.d("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode(""));
            return;
        }

        // check Server's status code
        if (returnUAFRequest.getStatusCode() != 101200L) {
            OnePassLogger.e("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode(""));

            String message = null;
            try {
                JSONObject json = new JSONObject(returnUAFRequest.getUafRequest());
                message = json.getString(UAFDefine.xorChars(""));
            } catch (JSONException e) {
                message = null;
            }

            if (message == null || message.isEmpty()) {
                message = StatusCode.describe((int) returnUAFRequest.getStatusCode());
            }

            this.registrar.finish((int) returnUAFRequest.getStatusCode(), message);
            OnePassLogger.d("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars(""));
            return;
        }

        // if a custom challenge version was received, build the custom challenge from the UAF request
        String uafMessage = null;

        String extractedVersion = returnUAFRequest.getCustomChallengeVersion();

        OnePassLogger.i("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars("") + extractedVersion);

        if (extractedVersion == null) {
            uafMessage = returnUAFRequest.getUafRequest();
            this.registrar.customChallenge = null;
        } else if (extractedVersion.equals("")) {
            try {
                this.registrar.customChallenge = this.registrar.createCustomChallenge(returnUAFRequest.getUafRequest());
            } catch (OPException e) {
                OnePassLogger.e("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars("") + e.getMessage());
                this.registrar.finish(e.getCode(), e.getMessage());
                return;
            }

            if (this.registrar.customChallenge != null) this.registrar.customChallenge.setCustomChallengeVersion(extractedVersion);
            uafMessage = returnUAFRequest.getUafRequest();
        } else {
            try {
                this.registrar.customChallenge = this.registrar.createCustomChallenge(returnUAFRequest.getUafRequest());
            } catch (OPException e) {
                OnePassLogger.e("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars("") + e.getMessage());
                this.registrar.finish(e.getCode(), e.getMessage());
                return;
            }

            if (this.registrar.customChallenge != null) {
                this.registrar.customChallenge.setCustomChallengeVersion(extractedVersion);
                uafMessage = this.registrar.buildRegistrationMessage(returnUAFRequest.getUafRequest(), this.registrar.customChallenge.getCustomChallengeBytes());
            } else {
                uafMessage = returnUAFRequest.getUafRequest();
            }
        }

        this.registrar.prepareContext();

        this.registrar.parseAaidChoices(returnUAFRequest.getUafRequest());

        OnePassLogger.i("OPRegister", RegReq.xorDecode(""), UAFDefine.xorChars("") + uafMessage);

        // send the success map to Application's handler
        Bundle bundle = new Bundle();
        bundle.putString("Type", "UAF_OPERATION");
        bundle.putString("message", uafMessage);
        bundle.putString("channelBindings", channelBindings);
        bundle.putString("fidoClientType", registrar.infoJob.getFidoClientType());
        bundle.putString(RegReq.xorDecode(""), ((SessionParams) registrar).appId);

        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);

        this.registrar.messageHandler.sendMessage(msg);

        OnePassLogger.d("OPRegister", UAFDefine.xorChars(""), RegReq.xorDecode(""));
    }
}
