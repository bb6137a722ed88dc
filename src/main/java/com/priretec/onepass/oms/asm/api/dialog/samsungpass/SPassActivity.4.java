package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import java.security.cert.X509Certificate;
import javax.crypto.Mac;

public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {

    private int mVerifyType;

    private int currentType;

    private String USE_AUTHENTICATOR;

    private String mResultText;

    public String AUTH_TOKEN;

    public static String CERTIFICATE;

    static Mac mac;
    byte[] encryptedMessage;
    byte[] mWrappedData;

    private SPassIrisDialog mSPassIrisDialog;

    private SpassDesign mSpassDesign;

    private IrisManager.IrisAuthenticateListener getIrisListener() {
        return new IrisManager.IrisAuthenticateListener() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));

                OnePassLogger.i("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText("") + errorCode + OMSFingerPrintDesign.decodeText("") + errString.toString());

                if (mSPassIrisDialog != null)
                    mSPassIrisDialog.dismiss();
                // iris errors are reported offset by 3000
                onSPassError(errorCode + 3000);
                mResultText += Extension.decodeText("") + errorCode + OMSFingerPrintDesign.decodeText("") + errString + Extension.decodeText("");
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }

            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
                if (mSPassIrisDialog != null)
                    mSPassIrisDialog.dismiss();
                onSPassError(3009);

                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));

                OnePassLogger.i("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText("") + helpMsgId + OMSFingerPrintDesign.decodeText("") + helpString.toString());

                mResultText += Extension.decodeText("") + helpMsgId + OMSFingerPrintDesign.decodeText("") + helpString + Extension.decodeText("");
                if (mSPassIrisDialog != null && mSPassIrisDialog.isShowing())
                    mSPassIrisDialog.setIrisGuideText(helpString);
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }

            @Override
            public void onAuthenticationSucceeded(byte[] wrappedData) {

                OnePassLogger.d("SPassActivity", Extension.decodeText(""), OMSFingerPrintDesign.decodeText(""));
                if (mSPassIrisDialog != null)
                    mSPassIrisDialog.dismiss();

                if (createLodingView() == false) {
                    OnePassLogger.w("SPassActivity", Extension.decodeText(""), OMSFingerPrintDesign.decodeText(""));
                    OnePassLogger.d("SPassActivity", Extension.decodeText(""), OMSFingerPrintDesign.decodeText(""));
                    return;
                }

                mResultText += Extension.decodeText("");

                mWrappedData = wrappedData;

                // 0: bind, 1: authenticate, 2: unbind
                if (currentType == 0) {
                    sBind();
                } else if (currentType == 1) {
                    sAuthenticate();
                } else if (currentType == 2) {
                    sUnBind();
                }

                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }
        };
    }

    private CmpIssueCertListener getIssueCertListener() {
        return new CmpIssueCertListener() {
            @Override
            public void onFinished(int status, AuthenticateResult authenticateResult) {
                OnePassLogger.d("SPassActivity", RandomKeyGenerator.decodeText(""), RequestServiceContext.decodeText(""));

                mResultText += RandomKeyGenerator.decodeText("") + status + RequestServiceContext.decodeText("");

                mResultText += RandomKeyGenerator.decodeText("") + status + RequestServiceContext.decodeText("") + ErrorCode.stringValueOf(status) + RandomKeyGenerator.decodeText("");

                OnePassLogger.i("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + mResultText);

                if (status == 0) {
                    if (authenticateResult != null) {
                        String additionalData = authenticateResult.getAdditionalData();

                        String subjectDN = SPassAdditionalDataContext.fromJSON(additionalData).getSubjectDN();

                        OnePassLogger.i("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + subjectDN);

                        if (subjectDN == null || subjectDN.isEmpty()) {
                            OnePassLogger.e("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                            onSPassError(1020);
                            OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                            return;
                        }

                        SCertificate sDkCert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);

                        if (sDkCert != null) {
                            X509Certificate x509Certificate = sDkCert.getCertificate();

                            CERTIFICATE = getCertToString(x509Certificate);
                        }
                        else {
                            OnePassLogger.w("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                        }

                        Intent moveIntent = new Intent();
                        Bundle b = new Bundle();

                        try{
                            String message = "secret message12";

                            encryptedMessage = mac.doFinal(message.getBytes());
                        } catch (Exception e){
                            OnePassLogger.e("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                            return;
                        }

                        dismissLodingView();

                        b.putInt("resultCode", 0);
                        b.putByteArray(RequestServiceContext.decodeText(""), encryptedMessage);
                        b.putString(RandomKeyGenerator.decodeText(""), AUTH_TOKEN);

                        moveIntent.putExtra("data", b);

                        if (mVerifyType == 1
                            || mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, moveIntent);
                        }

                        doFinish(moveIntent);

                        OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));

                        return;
                    }
                }
                else {
                    OnePassLogger.i("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + status);
                    onSPassError(status);
                }

                OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
            }
        };
    }

    private PrepareForBindListener getPrepareForBindListener() {
        return new PrepareForBindListener() {
            @Override
            public void onFinished(int status) {
                OnePassLogger.d("SPassActivity", OMSManager.decodeText(""), Extension.decodeText(""));

                dismissLodingView();

                mResultText += OMSManager.decodeText("") + status + Extension.decodeText("");

                mResultText += OMSManager.decodeText("") + ErrorCode.stringValueOf(status) + Extension.decodeText("");

                OnePassLogger.i("SPassActivity", OMSManager.decodeText(""), Extension.decodeText("") + mResultText);

                if (status == 0) {
                    switch (USE_AUTHENTICATOR) {
                        case "Fingerprint":
                            mResultText += OMSManager.decodeText("");
                            if (mSpassDesign.getIsSystemUI()) {
                                sBind();
                            } else {
                                startIdentifyWithFinger();
                            }
                            break;
                        case "Iris":
                            mResultText += Extension.decodeText("");
                            startIdentifyWithIris();
                            break;
                    }
                }
                else {
                    OnePassLogger.e("SPassActivity", OMSManager.decodeText(""), Extension.decodeText("") + status);
                    onSPassError(status);
                }

                OnePassLogger.d("SPassActivity", OMSManager.decodeText(""), Extension.decodeText(""));
            }
        };
    }

    private PrepareForAuthenticateListener getPrepareForAuthenticateListener() {
        return new PrepareForAuthenticateListener() {
            @Override
            public void onFinished(int status) {
                OnePassLogger.d("SPassActivity", DisplayPNGCharacteristicsDescriptor.decodeText(""), RegisterIn.decodeText(""));

                dismissLodingView();

                mResultText += DisplayPNGCharacteristicsDescriptor.decodeText("") + status + RegisterIn.decodeText("");

                mResultText += DisplayPNGCharacteristicsDescriptor.decodeText("") + ErrorCode.stringValueOf(status) + RegisterIn.decodeText("");

                if (status == 0) {
                    switch (USE_AUTHENTICATOR) {
                        case "Fingerprint":
                            mResultText += DisplayPNGCharacteristicsDescriptor.decodeText("");
                            if (mSpassDesign.getIsSystemUI()) {
                                sAuthenticate();
                            } else {
                                startIdentifyWithFinger();
                            }
                            break;
                        case "Iris":
                            mResultText += RegisterIn.decodeText("");
                            startIdentifyWithIris();
                            break;
                    }
                }
                else {
                    OnePassLogger.e("SPassActivity", DisplayPNGCharacteristicsDescriptor.decodeText(""), RegisterIn.decodeText("") + status);
                    onSPassError(status);
                }

                OnePassLogger.d("SPassActivity", DisplayPNGCharacteristicsDescriptor.decodeText(""), RegisterIn.decodeText(""));
            }
        };
    }
}
