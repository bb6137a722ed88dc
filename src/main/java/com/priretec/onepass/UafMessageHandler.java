/*
 * Forwards each incoming message to the FIDO client: the message's bundle and what code go to a
 * new FidoClientManager built on the discovery processor's context, with the processor's
 * resultHandler receiving the replies.
 */
package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;

class UafMessageHandler extends OPHandler {
    final DiscoveryProcessor owner;

    UafMessageHandler(DiscoveryProcessor processor) {
        this.owner = processor;
    }

    @Override
    public void handleMessage(Message message) {
        OnePassLogger.d("", Registry.decodeXor(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));

        try {
            (new FidoClientManager(this.owner.context)).sendRequest(message.getData(), message.what, this.owner.resultHandler);
        } catch (OPException e) {
            OnePassLogger.e("", Registry.decodeXor(""), ((new StringBuilder()).insert(0, DisplayPNGCharacteristicsDescriptors.xorDecode(""))).append(e.getMessage()).toString());
            // A request that fails with OPException is reported back as result 206027, carrying
            // the exception's text.
            this.owner.sendResult(206027, e.toString());
        }

    }
}
