/*
 * Delivers a result to a ResponseCallback. postResult posts dispatchResult to a new OPHandler with
 * zero delay, so the callback runs from that handler's queue instead of inside the caller's frame.
 * dispatchResult logs the values, then calls onSuccess for 101200 and onFailure for every other
 * status.
 */
package com.priretec.onepass;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

public class OPResultHandler {
    private OnePassManager.ResponseCallback callback;
    private int resultCode;

    public OPResultHandler(
            OnePassManager.ResponseCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    private void dispatchResult(int statusCode, String responseMessage, Bundle args,
                                Context context) {
        OnePassLogger.i("", RegReq.xorDecode(""), OPBioAuthKeyManager.decodeString("") + statusCode);
        OnePassLogger.i("", RegReq.xorDecode(""), OPBioAuthKeyManager.decodeString("") + responseMessage);
        OnePassLogger.i("", RegReq.xorDecode(""), OPBioAuthKeyManager.decodeString("") + args);

        if (statusCode == 101200) {
            // On success only the bundle is passed on, and responseMessage is dropped.
            this.callback.onSuccess(args);
        } else {
            // The message is built from the raw server status before statusCode is replaced by its
            // formatted form, so these two lines must stay in this order.
            String message = RaonResultCode.getFormatedMessage(statusCode, responseMessage, context);
            statusCode = RaonResultCode.getFormattedCode(statusCode);

            this.callback.onFailure(statusCode, message, args);
        }
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public OnePassManager.ResponseCallback getCallback() {
        return this.callback;
    }

    public void postResult(int statusCode, String responseMessage, Bundle args, Context context) {
        OPHandler handler = new OPHandler();
        Runnable runnable = () -> dispatchResult(statusCode, responseMessage, args, context);
        handler.postDelayed(runnable, 0);
    }
}
