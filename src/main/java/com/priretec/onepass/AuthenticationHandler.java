/*
 * Forwards any incoming message's Bundle to a FidoClientManager built from the owning
 * OPAuthentication's session context, with request code 3502 and the session's handler as the
 * reply target. An OPException from building the manager or sending the request is logged and
 * reported through auth.sendError with code -1. Entry and exit are logged on both paths.
 */
package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;

class AuthenticationHandler extends OPHandler {


    final OPAuthentication auth;

    AuthenticationHandler(OPAuthentication auth) {
        super();
        this.auth = auth;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d("OPAuthentication", RaonResultCode.unscramble(""), PatternAccuracyDescriptor.decodeXor(""));

        try {
            // auth must also be a SessionParams at runtime, since both its context here and its
            // handler on the next line are read through that cast.
            FidoClientManager manager = new FidoClientManager(((SessionParams) auth).context);

            manager.sendRequest(msg.getData(), 3502, ((SessionParams) auth).handler);
        } catch (OPException opEx) {
            OnePassLogger.e("OPAuthentication", RaonResultCode.unscramble(""), PatternAccuracyDescriptor.decodeXor("") + opEx.getMessage());
            auth.sendError(-1, opEx.getMessage());
        }

        OnePassLogger.d("OPAuthentication", RaonResultCode.unscramble(""), PatternAccuracyDescriptor.decodeXor(""));
    }
}
