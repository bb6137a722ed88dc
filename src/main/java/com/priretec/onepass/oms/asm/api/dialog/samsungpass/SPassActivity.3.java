package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.asm.storage.ExternalInterface;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import javax.crypto.Mac;

public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {

    public static String CERTIFICATE;

    static Mac mac;
    byte[] encryptedMessage;

    private SPassFingerDialog mSPassFingerDialog;

    private int mVerifyType;

    private String mResultText;

    private String USE_AUTHENTICATOR;
    private int currentType;
    public String AUTH_TOKEN;

    private CmpUpdateCertListener getCmpUpdateCertListener() {
        return new CmpUpdateCertListener() {

            @Override
            public void onFinished(int errorCode, AuthenticateResult certResult) {
                OnePassLogger.d(
                        "",
                        ASMAccessDlgSDKHelper.xorString(""),
                        DisplayPNGCharacteristicsDescriptor.xorDecode("")
                );
                mResultText = new StringBuilder().insert(0, mResultText).append(ASMAccessDlgSDKHelper.xorString("")).append(errorCode).append(DisplayPNGCharacteristicsDescriptor.xorDecode("")).toString();
                mResultText = new StringBuilder().insert(0, mResultText).append(ASMAccessDlgSDKHelper.xorString("")).append(errorCode).append(DisplayPNGCharacteristicsDescriptor.xorDecode("")).append(ErrorCode.stringValueOf(Integer.valueOf(errorCode))).append(ASMAccessDlgSDKHelper.xorString("")).toString();
                OnePassLogger.i(
                        "",
                        DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                        new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(mResultText).toString()
                );

                if (errorCode != 0) {
                    OnePassLogger.e(
                            "",
                            DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                            new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(errorCode).toString()
                    );
                    onSPassError(errorCode);
                } else if (certResult != null) {
                    String subjectDN = SPassAdditionalDataContext.fromJSON(certResult.getAdditionalData()).getSubjectDN();
                    OnePassLogger.i(
                            "",
                            DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                            new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(subjectDN).toString()
                    );

                    if (subjectDN == null || subjectDN.isEmpty()) {
                        OnePassLogger.e(
                                "",
                                DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                ASMAccessDlgSDKHelper.xorString("")
                        );
                        onSPassError(1020);
                    } else {
                        SCertificate cert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);

                        if (cert != null) {
                            CERTIFICATE = getCertToString(cert.getCertificate());
                        } else {
                            OnePassLogger.w(
                                    "",
                                    DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                    ASMAccessDlgSDKHelper.xorString("")
                            );
                        }

                        Intent resultIntent = new Intent();
                        Bundle extras = new Bundle();

                        try {
                            encryptedMessage = mac.doFinal("".getBytes());
                        } catch (Exception e) {
                            OnePassLogger.e(
                                    "",
                                    DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                    new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(e.getMessage()).toString()
                            );
                            onSPassError(1007);
                            OnePassLogger.d(
                                    "",
                                    DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                    ASMAccessDlgSDKHelper.xorString("")
                            );
                            return;
                        }

                        SPassActivity.this.dismissLodingView();

                        extras.putInt("", 0);
                        extras.putByteArray(DisplayPNGCharacteristicsDescriptor.xorDecode(""), encryptedMessage);
                        extras.putString(ASMAccessDlgSDKHelper.xorString(""), AUTH_TOKEN);
                        resultIntent.putExtra("", extras);
                        if (mVerifyType == 1
                                || mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        }
                        doFinish(resultIntent);
                        OnePassLogger.d(
                                "",
                                DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                ASMAccessDlgSDKHelper.xorString("")
                        );
                        return;
                    }
                }
                OnePassLogger.d(
                        "",
                        DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                        ASMAccessDlgSDKHelper.xorString("")
                );
            }
        };
    }

    private int getErrorCodeChange(int result) {
        OnePassLogger.d(
                "",
                ExternalInterface.xorDecode(""),
                FidoConstants.xorChars("")
        );
        OnePassLogger.i(
                "",
                ExternalInterface.xorDecode(""),
                new StringBuilder().insert(0, FidoConstants.xorChars("")).append(result).toString()
        );
        switch (result) {
            case 2:
                result = 7;
                break;
            case 3:
                result = 4;
                break;
            case 12:
                result = 51;
                break;
        }
        OnePassLogger.i(
                "",
                ExternalInterface.xorDecode(""),
                new StringBuilder().insert(0, FidoConstants.xorChars("")).append(result).toString()
        );

        OnePassLogger.d(
                "",
                ExternalInterface.xorDecode(""),
                FidoConstants.xorChars("")
        );
        return result;
    }

    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        return new FingerprintManager.FingerprintAuthenticateListener() {
            @Override
            public void onAuthenticationError(int errCode, CharSequence errMsg) {
                String stateDscr;
                OnePassLogger.i(
                        "",
                        ExternalInterface.xorDecode(""),
                        new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).append(errMsg.toString()).toString()
                );

                switch (errCode) {
                    case 1:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 2:
                        int outErrorCode = getErrorCodeChange(errCode);
                        onSPassError(outErrorCode + 2000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(outErrorCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 3:
                        int outputErrorCode = getErrorCodeChange(errCode);
                        onSPassError(outputErrorCode + 2000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(outputErrorCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 4:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 7:
                        onSPassVerifyError();
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 8:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 9:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 10:
                        onCancel();
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 11:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 12:
                        int outputErrCode = getErrorCodeChange(errCode);
                        onSPassError(outputErrCode + 2000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(outputErrCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 1001:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    default:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                }

                mResultText = new StringBuilder().insert(0, mResultText).append(stateDscr).toString();
            }


            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d(
                        "",
                        ExternalInterface.xorDecode(""),
                        DeregisterIn.decodeString("")
                );

                onSPassVerifyError();
                mResultText = new StringBuilder().insert(0, mResultText).append(ExternalInterface.xorDecode("")).toString();

                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
            }

            @Override
            public void onAuthenticationHelp(int errCode, CharSequence errMsg) {
                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
            }

            @Override
            public void onAuthenticationSucceeded() {
                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
                mResultText = new StringBuilder().insert(0, mResultText).append(DeregisterIn.decodeString("")).toString();

                OnePassLogger.i(
                        "",
                        ExternalInterface.xorDecode(""),
                        new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(currentType).toString()
                );

                if (mSPassFingerDialog != null) {
                    mSPassFingerDialog.dismiss();
                }

                // 0: bind, 1: authenticate, 2: unbind
                if (!createLodingView()) {
                    OnePassLogger.w(
                            "",
                            ExternalInterface.xorDecode(""),
                            DeregisterIn.decodeString("")
                    );
                } else if (currentType == 0) {
                    sBind();
                } else if (currentType == 1) {
                    sAuthenticate();
                } else if (currentType == 2) {
                    sUnBind();
                }

                OnePassLogger.d(
                        "",
                        ExternalInterface.xorDecode(""),
                        DeregisterIn.decodeString("")
                );
            }
        };
    }

}
