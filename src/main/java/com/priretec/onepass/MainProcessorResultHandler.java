/*
 * Sends result messages back to MainProcessor. A result code of 101200 goes to handleJobResult
 * with the whole data bundle. Any other code goes to completeJob with a detailed error message
 * read from the bundle.
 */
package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

class MainProcessorResultHandler extends OPHandler {

    final MainProcessor processor;

    /*package*/ MainProcessorResultHandler(MainProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void handleMessage(Message msg) {
        String errMsg = msg.getData().getString(AuthException.decryptString(""));
        // A missing resultCode reads as 0 and takes the completeJob path.
        int errCode = msg.getData().getInt("resultCode");

        OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), AuthException.decryptString("") + errMsg);
        OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), AuthException.decryptString("") + errCode);

        if (errCode == 101200) {
            this.processor.handleJobResult(101200, msg.getData());
        } else {
            // The detailed message is read under a different key from errMsg, which is only logged
            // and never passed on.
            String detailedErrMsg = msg.getData().getString(OPBioAuthKeyManager.decodeString(""));
            OnePassLogger.i(TAG, AuthException.decryptString(""), OPBioAuthKeyManager.decodeString("") + detailedErrMsg);

            this.processor.completeJob(errCode, detailedErrMsg, msg.getData());
        }
        OnePassLogger.d(TAG, AuthException.decryptString(""), OPBioAuthKeyManager.decodeString(""));
    }

    private static final String TAG = "OPMainProcessor";
}
