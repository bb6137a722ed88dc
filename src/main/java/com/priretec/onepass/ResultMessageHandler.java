/*
 * Routes result messages for the main processor by their what code. Registration (3501), token
 * (3502) and deregistration (3503) results go to the matching processor of the owning
 * MainProcessor when resultCode is -1. Otherwise the current job ends through completeJob with the
 * bundle's error code and message. Code 10001 carries a job result that goes to handleJobResult or
 * completeJob.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;

class ResultMessageHandler extends OPHandler {
    /**
     * MainProcessor whose processors and job-completion methods receive every routed result.
     */
    final MainProcessor owner;

    ResultMessageHandler(MainProcessor processor) {
        this.owner = processor;
    }

    @Override
    public void handleMessage(Message message) {
        OnePassLogger.d("OPMainProcessor", MetadataTOCJwt.xorDecode(""), StatusCode.xorDecode(""));
        int what = message.what;
        Bundle data = message.getData();
        // Bundle.getInt yields 0 when the key is absent, so a message without resultCode takes the
        // error branch of its case.
        int resultCode = data.getInt("resultCode");
        OnePassLogger.i("OPMainProcessor", MetadataTOCJwt.xorDecode(""), ((new StringBuilder()).insert(0, StatusCode.xorDecode(""))).append(resultCode).toString());
        switch (what) {
            case 3501:
                if (resultCode == -1) {
                    this.owner.regProcessor.handleResult(what, resultCode, data);
                } else {
                    int errorCode = data.getInt("errorCode");
                    String errorMessage = data.getString("message");
                    this.owner.completeJob(errorCode, errorMessage, null);
                }
                break;
            case 3502:
                if (resultCode == -1) {
                    this.owner.tokenProcessor.handleResult(what, resultCode, data);
                } else {
                    int errorCode = data.getInt("errorCode");
                    String errorMessage = data.getString("message");
                    String lockStatus = data.getString(MetadataTOCJwt.xorDecode(""));
                    // A non-empty lock status takes priority over the error code, so the job
                    // completes with the parsed lock details even when errorCode is 200241.
                    if (lockStatus != null && !lockStatus.isEmpty()) {
                        this.owner.completeJob(errorCode, errorMessage, this.owner.parseLockStatusBundle(lockStatus));
                    } else if (errorCode == 200241) {
                        errorMessage = data.getString(StatusCode.xorDecode(""));
                        this.owner.reportLocalAuthFail(errorCode, errorMessage);
                    } else {
                        this.owner.completeJob(errorCode, errorMessage, null);
                    }
                }
                break;
            case 3503:
                if (resultCode == -1) {
                    this.owner.deregProcessor.handleUafResult(what, resultCode, data);
                } else {
                    MetadataTOCJwt.xorDecode("");
                    int errorCode = data.getInt("errorCode");
                    this.owner.completeJob(errorCode, null, null);
                }
                break;
            case 10001:
                if (resultCode == -1) {
                    int jobResultCode = data.getInt("resultCode");
                    data.getString("message");
                    // Status 101200 is passed on as a job result; any other value completes the
                    // job with that value as the error code.
                    if (jobResultCode == 101200) {
                        this.owner.handleJobResult(101200, null);
                    } else {
                        this.owner.completeJob(jobResultCode, null, null);
                    }
                } else {
                    // Here the outer resultCode itself, not an errorCode entry, becomes the job's
                    // error code.
                    this.owner.completeJob(resultCode, null, null);
                }
            default:
                break;
        }

        OnePassLogger.d("OPMainProcessor", StatusCode.xorDecode(""), MetadataTOCJwt.xorDecode(""));
    }
}
