/*
 * Receives the outcome of a UAF operation on the handler's thread and routes it. For result code
 * 101200, the processor's pending response is sent to the UAF request URL along with the
 * processor's callback; any other code and its message are passed back to the processor. The
 * pending response is cleared afterwards in both cases.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.fido.client.process.UAFProcessor;

class ResultCallbackReceiver extends ResultReceiver {
    final OperationProcessor processor;

    ResultCallbackReceiver(OperationProcessor processor, Handler callbackHandler) {
        super(callbackHandler);
        this.processor = processor;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle data) {
        super.onReceiveResult(resultCode, data);
        // 209003 is used when the Bundle carries no resultCode.
        int resCode = data.getInt("resultCode", 209003);
        String message = data.getString(UAFProcessor.decode(""));
        if (resCode == 101200) {
            RaonHttpRequest.response(ServerConfig.getUafRequestUrl(), 1, this.processor.response, this.processor.callback);
        } else {
            OperationProcessor.access$5100(this.processor, resCode, message);
        }
        this.processor.response = null;
    }
}
