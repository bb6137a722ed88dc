/*
 * Handles the reply to a bio-certificate step of an OPRegisterProcess. Messages with what 1000 or
 * 1001 are treated the same way. A result code other than 101200 ends registration through
 * register.finish. For 101200, the public-key hash and certificate are gathered from the
 * OPCertManagerHelper for the register's issueType, a byte array from the reply is stored on
 * register.certificate, and register.responseJson is sent with that context. Any other what value
 * is only logged.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

class BioCertRegisterHandler extends OPHandler {

    final OPRegisterProcess register;

    BioCertRegisterHandler(OPRegisterProcess register) {
        super();
        this.register = register;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d("OPRegister", OPBioAuthKeyManager.decodeString(""), RaonResultCode.unscramble(""));


        // Both branches overwrite these from the reply bundle; for any other what value they keep
        // -1 and null and nothing reads them.
        int resultCode = -1; 							// 결과 코드
        String resultMsg = null; 						// 결과 메시지

        // The 1001 branch repeats these steps line for line, so the two stay identical only if
        // they are edited together.
        if(msg.what == 1000) {
            OnePassLogger.i("OPRegister", OPBioAuthKeyManager.decodeString(""), RaonResultCode.unscramble(""));

            Bundle data = msg.getData();
            resultCode = data.getInt("resultCode");
            resultMsg = data.getString(OPBioAuthKeyManager.decodeString(""));

            // 101200 is the success code, as in the other handlers of this package. Anything else
            // ends the process with the bundle's code and message, including an absent resultCode,
            // which Bundle.getInt reads as 0.
            if(resultCode != 101200) {
                register.finish(resultCode, resultMsg);
            } else {

                AdditionalBioCertResponseContext responseContext = new AdditionalBioCertResponseContext();
                // The helper is fetched for the register's issueType and session context. Its
                // public-key hash and certificate fill the response context, with the certificate
                // carried as a Base64URL string.
                OPCertManagerHelper instance = OPCertManagerHelper.getInstance(register.issueType, ((SessionParams) register).context);
                String puk_hash  = instance.getPublicKeyHASH();
                byte [] cert = instance.getCertificate();

                responseContext.setPukHash(puk_hash);
                responseContext.setCertificate(OPBase64URLHelper.encodeToString(cert));

                // The certificate kept on register comes from the reply bundle, not from the
                // helper used just above, and it is assigned before sendResponse runs.
                register.certificate = data.getByteArray(RaonResultCode.unscramble(""));
                register.sendResponse(register.responseJson, responseContext);
            }
        }
        else if(msg.what == 1001){
            OnePassLogger.i("OPRegister", OPBioAuthKeyManager.decodeString(""), RaonResultCode.unscramble(""));

            Bundle data = msg.getData();
            resultCode = data.getInt("resultCode");
            resultMsg = data.getString(OPBioAuthKeyManager.decodeString(""));
            if(resultCode != 101200) {
                register.finish(resultCode, resultMsg);
            } else {

                AdditionalBioCertResponseContext responseContext = new AdditionalBioCertResponseContext();
                OPCertManagerHelper instance = OPCertManagerHelper.getInstance(register.issueType, ((SessionParams) register).context);
                String puk_hash  = instance.getPublicKeyHASH();
                byte [] cert = instance.getCertificate();

                responseContext.setPukHash(puk_hash);
                responseContext.setCertificate(OPBase64URLHelper.encodeToString(cert));

                register.certificate = data.getByteArray(RaonResultCode.unscramble(""));

                register.sendResponse(register.responseJson, responseContext);

            }

        }
        OnePassLogger.d("OPRegister", OPBioAuthKeyManager.decodeString(""), RaonResultCode.unscramble(""));


    }
}
