/*
 * Forwards each message it handles to FidoClientManager as a registration request with request
 * code 3501 (MSG_REGISTER), using the context and result handler of the owning register process;
 * msg.what is not checked. If the request is rejected with OPException, the process is finished
 * with code -1 and the exception message.
 */
package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;

class RegisterMessageHandler extends OPHandler {
    final OPRegisterProcess processor;

    RegisterMessageHandler(OPRegisterProcess opRegisterImpl) {
        this.processor = opRegisterImpl;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d("OPRegister", PatternAccuracyDescriptor.decode(""), ReturnUAFRequest.decode(""));
        try {
            // The processor is read as SessionParams, so the OPRegisterProcess passed in must also
            // be one or this cast fails.
            FidoClientManager fidoClientManager = new FidoClientManager(((SessionParams) this.processor).context);
            fidoClientManager.sendRequest(msg.getData(), 3501, ((SessionParams) this.processor).handler);
        } catch (OPException e) {
            OnePassLogger.e("OPRegister", PatternAccuracyDescriptor.decode(""), ReturnUAFRequest.decode("") + e.getMessage());
            this.processor.finish(-1, e.getMessage());
        }
        OnePassLogger.d("OPRegister", PatternAccuracyDescriptor.decode(""), ReturnUAFRequest.decode(""));
    }
}
