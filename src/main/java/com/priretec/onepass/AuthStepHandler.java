/*
 * Passes each message's data bundle to a new FidoClientManager with request code 3503. The manager
 * gets the DeregisterProcess's context and handler, reached by casting to SessionParams. An
 * OPException is reported through reportError with code -1.
 */
package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;

class AuthStepHandler extends OPHandler {

    final DeregisterProcess registrar;

    /*package*/ AuthStepHandler(DeregisterProcess registrar) {
        this.registrar = registrar;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d(TAG, AuthException.decryptString(""), RaonResultCode.unscramble(""));

        try {
            // A new manager is built for every message, so no manager state carries over between
            // messages, and msg.what is never checked.
            FidoClientManager manager = new FidoClientManager(((SessionParams) this.registrar).context);
            manager.sendRequest(
                    msg.getData(),
                    3503,
                    ((SessionParams) this.registrar).handler
            );
        } catch (OPException e) {
            OnePassLogger.e(TAG, AuthException.decryptString(""), RaonResultCode.unscramble("") + e.getMessage());
            this.registrar.reportError(-1, e.getMessage());
        }
        OnePassLogger.d(TAG, AuthException.decryptString(""), RaonResultCode.unscramble(""));
    }

    private static final String TAG = "";
}
