/*
 * Receives the result of work that reports back through this ResultReceiver and routes it to the
 * MainProcessor. With Activity.RESULT_OK, the bundle's resultCode decides the outcome: 101200
 * advances the job through handleJobResult, and any other value ends it through completeJob. A
 * non-OK code itself becomes the completeJob code. processor.resultReceiver is cleared afterwards
 * in both cases.
 */
package com.priretec.onepass;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

class MainProcessorResultReceiver extends ResultReceiver {

    final MainProcessor processor;

    MainProcessorResultReceiver(MainProcessor processor, Handler h) {
        super(h);
        this.processor = processor;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        OnePassLogger.d("OPMainProcessor", VerificationMethodDescriptor.decodeXor(""), OPBioAuthKeyManager.decodeString(""));
        OnePassLogger.i("OPMainProcessor", VerificationMethodDescriptor.decodeXor(""), OPBioAuthKeyManager.decodeString("") + resultCode);
        OnePassLogger.i("OPMainProcessor", VerificationMethodDescriptor.decodeXor(""), OPBioAuthKeyManager.decodeString("") + resultData);

        if(resultCode == Activity.RESULT_OK) {
            // A missing resultCode reads as 0, which is not 101200, so the job ends with code 0.
            int result = resultData.getInt("resultCode");
            String msg = resultData.getString("message");
            if (result == 101200) {
                processor.handleJobResult(101200, null);
            } else {
                processor.completeJob(result, null, null);
            }

        }
        else{
            // For example, Activity.RESULT_CANCELED (0) ends the job with code 0 and no message.
            processor.completeJob(resultCode, null, null);

        }

        // Cleared on both paths, so the processor stops referencing a receiver whose result has
        // already been handled.
        processor.resultReceiver = null;

        OnePassLogger.d("OPMainProcessor", VerificationMethodDescriptor.decodeXor(""), OPBioAuthKeyManager.decodeString(""));
    }

}
