/*
 * Finishes authentication after a bio-certificate step, for messages with what 1000 or 1001. It
 * reads a result code from the bundle, passes a failure to the authenticator's sendError, and on
 * success sends the authenticator's pending responseMessage with the certificate data attached.
 * Both cases run the same steps. Any other what value is only logged.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;

class BioCertHandler extends OPHandler {

    /**
     * Source of issueType, context and responseMessage, and the place where the returned secret
     * key is stored.
     */
    final OPAuthentication authenticator;

    /*package*/
    BioCertHandler(OPAuthentication authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d(TAG, VerificationMethodDescriptor.decodeXor(""), UAFProcessor.decodeXor(""));
        OnePassLogger.i(TAG, VerificationMethodDescriptor.decodeXor(""), UAFProcessor.decodeXor(""));

        switch (msg.what) {
            case 1000: {
                Bundle data = msg.getData();
                // Bundle.getInt returns 0 when the key is missing, so a missing result code is
                // reported as error 0.
                int errorCode = data.getInt("resultCode");
                String errorMessage = data.getString(VerificationMethodDescriptor.decodeXor(""));

                if (errorCode != 101200) {
                    this.authenticator.sendError(errorCode, errorMessage);
                } else {
                    AdditionalBioCertResponseContext additionalBioCertResponseContext = new AdditionalBioCertResponseContext();
                    // The certificate helper is looked up with the authenticator's issueType and
                    // context, so it matches the certificate type of this session.
                    OPCertManagerHelper ctx = OPCertManagerHelper.getInstance(this.authenticator.issueType, ((SessionParams) this.authenticator).context);

                    additionalBioCertResponseContext.setPukHash(ctx.getPublicKeyHASH());
                    // The public key hash is used as returned, while the certificate bytes are
                    // Base64URL-encoded first.
                    additionalBioCertResponseContext.setCertificate(OPBase64URLHelper.encodeToString(ctx.getCertificate()));

                    // The key is stored on the authenticator before sendUafResponse is called, so
                    // it is already there when the response goes out.
                    this.authenticator.secretKey = data.getByteArray(UAFProcessor.decodeXor(""));

                    this.authenticator.sendUafResponse(this.authenticator.responseMessage, additionalBioCertResponseContext);
                }

                break;
            }
            case 1001: {
                Bundle data = msg.getData();
                int errorCode = data.getInt("resultCode");
                String errorMessage = data.getString(VerificationMethodDescriptor.decodeXor(""));

                if (errorCode != 101200) {
                    this.authenticator.sendError(errorCode, errorMessage);
                } else {
                    AdditionalBioCertResponseContext additionalBioCertResponseContext = new AdditionalBioCertResponseContext();
                    OPCertManagerHelper ctx = OPCertManagerHelper.getInstance(this.authenticator.issueType, ((SessionParams) this.authenticator).context);

                    additionalBioCertResponseContext.setPukHash(ctx.getPublicKeyHASH());
                    additionalBioCertResponseContext.setCertificate(OPBase64URLHelper.encodeToString(ctx.getCertificate()));

                    this.authenticator.secretKey = data.getByteArray(UAFProcessor.decodeXor(""));
                    this.authenticator.sendUafResponse(this.authenticator.responseMessage, additionalBioCertResponseContext);
                }
                break;
            }
        }
        OnePassLogger.d(TAG, VerificationMethodDescriptor.decodeXor(""), UAFProcessor.decodeXor(""));
    }

    private static final String TAG = "OPAuthentication";
}
