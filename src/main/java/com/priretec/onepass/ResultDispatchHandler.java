/*
 * Delivers one final job result, fixed at construction, to an OPResultHandler when any message
 * arrives. It first calls processor.sendHandlerMessage. It then clears MainProcessor's log-collect
 * block, so later server replies may upload logs again. Finally it posts the stored code, message
 * and data with the processor's context to the callback.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;

class ResultDispatchHandler extends OPHandler {

    final OPResultHandler callback;
    final int resultCode;
    final String resultMsg;
    final Bundle resultData;
    final MainProcessor processor;
    ResultDispatchHandler(MainProcessor processor, OPResultHandler callback, int resultCode, String resultMsg, Bundle resultData) {
        super();
        this.processor = processor;
        this.callback = callback;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.resultData = resultData;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        processor.sendHandlerMessage();
        MainProcessor.setLogCollectBlock(false);
        callback.postResult(resultCode, resultMsg, resultData, processor.context);
    }
}
