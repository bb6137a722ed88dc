package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.priretec.onepass.oms.auth.AuthChange;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import javax.crypto.Mac;

public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {

    public String AUTH_TOKEN;

    private String mResultText;
    private String mJob;
    private int mVerifyType;

    byte[] encryptedMessage;
    static Mac mac;

    private BindListener getBindListener() {
        return new BindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult tokenResultObject) {
                OnePassLogger.d("", SignResponse.decode(""), AuthChange.decode(""));
                mResultText += SignResponse.decode("") + errorCode + AuthChange.decode("");
                mResultText += ErrorCode.stringValueOf(Integer.valueOf(errorCode)) + SignResponse.decode("");
                OnePassLogger.i("", AuthChange.decode(""), SignResponse.decode("") + mResultText);
                if(errorCode == 0) {
                    if (mJob != null) {
                        if (mJob.equals(AuthChange.decode(""))) {
                            if (tokenResultObject != null) {
                                mResultText += SignResponse.decode("") + tokenResultObject.toString() + AuthChange.decode("");
                                OnePassLogger.i("", SignResponse.decode(""), AuthChange.decode("") + tokenResultObject.toString() + SignResponse.decode(""));
                                if (tokenResultObject.getSvcAuthToken() != null) {
                                    AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                    issue();
                                } else {
                                    OnePassLogger.e("", AuthChange.decode(""), SignResponse.decode(""));
                                    onSPassError(1005);
                                    OnePassLogger.d("", AuthChange.decode(""), SignResponse.decode(""));
                                    return;
                                }
                            } else {
                                issue();
                            }
                        } else {
                            onSPassError(1006);
                        }
                    } else {
                        if (tokenResultObject != null) {
                            mResultText += AuthChange.decode("") + tokenResultObject.toString() + SignResponse.decode("");
                            OnePassLogger.i("", AuthChange.decode(""), SignResponse.decode("") + tokenResultObject.toString() + AuthChange.decode(""));
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();

                                Intent dialogIntent = new Intent();
                                Bundle dialogBundle = new Bundle();

                                try {
                                    encryptedMessage = mac.doFinal("".getBytes());
                                } catch(Exception ex) {
                                    OnePassLogger.e("", SignResponse.decode(""), AuthChange.decode("") + ex.getMessage());
                                    onSPassError(1005);
                                    OnePassLogger.d("", SignResponse.decode(""), AuthChange.decode(""));
                                    return;
                                }
                                dismissLodingView();
                                dialogBundle.putInt("", 0);
                                dialogBundle.putByteArray(SignResponse.decode(""), encryptedMessage);
                                dialogBundle.putString(AuthChange.decode(""), AUTH_TOKEN);

                                dialogIntent.putExtra("", dialogBundle);
                                if (mVerifyType == 1 || mVerifyType == 2){
                                    setResult(ASMProcessorActivity.DIALOG_RESULT, dialogIntent);
                                }
                                doFinish(dialogIntent);
                            } else {
                                OnePassLogger.e("", SignResponse.decode(""), AuthChange.decode(""));
                                onSPassError(1005);
                            }
                        }
                    }
                } else {
                    OnePassLogger.e("", AuthChange.decode(""), SignResponse.decode("") + errorCode);
                    if (errorCode == 50) {
                        OnePassLogger.e("", AuthChange.decode(""), SignResponse.decode(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                    OnePassLogger.d("", AuthChange.decode(""), SignResponse.decode(""));
                    return;
                }
                OnePassLogger.d("", SignResponse.decode(""), AuthChange.decode(""));
            }
        };
    }

    private String getCertToString(X509Certificate cert) {
        OnePassLogger.d("", FidoConstants.decode(""), TokenInfoReader.decode(""));

        String str = null;
        if(cert == null) {
            return null;
        }

        try {
            OnePassLogger.i("", FidoConstants.decode(""), TokenInfoReader.decode("") + cert.getSubjectDN().getName());
            str = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
        } catch(CertificateEncodingException ex) {
            dismissLodingView();
            OnePassLogger.e("", FidoConstants.decode(""), TokenInfoReader.decode("") + ex.getMessage());
        }
        OnePassLogger.d("", FidoConstants.decode(""), TokenInfoReader.decode(""));

        return str;
    }
    private AuthenticateListener getAuthenticateListener() {
        return new AuthenticateListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult tokenResultObject) {
                OnePassLogger.d("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                mResultText += SignResponse.decode("") + errorCode + AuthenticateOut.decodeString("");
                mResultText += SignResponse.decode("") + errorCode + AuthenticateOut.decodeString("")
                        + ErrorCode.stringValueOf(Integer.valueOf(errorCode)) + SignResponse.decode("");
                if (errorCode == 0) {
                    if(mJob != null) {
                        if (AuthenticateOut.decodeString("").equals(mJob)) {
                            if (tokenResultObject != null) {
                                mResultText += SignResponse.decode("") + tokenResultObject.toString() + AuthenticateOut.decodeString("");
                                if (tokenResultObject.getSvcAuthToken() != null) {
                                    AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                    sign();
                                } else {
                                    OnePassLogger.e("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                    onSPassError(1005);
                                    OnePassLogger.d("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                    return;
                                }
                            }
                        } else if (SignResponse.decode("").equals(mJob)) {
                            if (tokenResultObject != null) {
                                mResultText += AuthenticateOut.decodeString("") + tokenResultObject.toString() + SignResponse.decode("");
                                OnePassLogger.i("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                if (tokenResultObject.getSvcAuthToken() != null) {
                                    AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                } else {
                                    OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                    onSPassError(1005);
                                    OnePassLogger.d("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                    return;
                                }
                            }
                            issue();
                        } else if(SignResponse.decode("").equals(mJob)) {
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                updateCert();
                            } else {
                                OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                onSPassError(1005);
                            }

                        } else if(AuthenticateOut.decodeString("").equals(mJob)) {
                            mResultText += SignResponse.decode("") + tokenResultObject.toString() + AuthenticateOut.decodeString("");
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                revoke();
                            } else {
                                OnePassLogger.e("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                onSPassError(1005);
                                OnePassLogger.d("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                return;
                            }

                        }
                    } else {
                        // Authenticate
                        if (tokenResultObject != null) {
                            mResultText += AuthenticateOut.decodeString("") + tokenResultObject.toString() + SignResponse.decode("");
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();

                                Intent dialogIntent = new Intent();
                                Bundle dialogBundle = new Bundle();

                                try {
                                    encryptedMessage = mac.doFinal("".getBytes());
                                } catch(Exception ex) {
                                    OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode("") + ex.getMessage());
                                    onSPassError(1007);
                                    OnePassLogger.d("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                    return;
                                }
                                dismissLodingView();
                                dialogBundle.putInt("", 0);
                                dialogBundle.putByteArray(AuthenticateOut.decodeString(""), encryptedMessage);
                                dialogBundle.putString(SignResponse.decode(""), AUTH_TOKEN);

                                dialogIntent.putExtra("", dialogBundle);
                                if (mVerifyType == 1 || mVerifyType == 2){
                                    setResult(ASMProcessorActivity.DIALOG_RESULT, dialogIntent);
                                }
                                doFinish(dialogIntent);
                            } else {
                                OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                onSPassError(1005);
                            }
                        }
                    }
                } else {
                    OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode("") + errorCode);
                    if(errorCode == 50) {
                        OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                }
                OnePassLogger.d("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
            }
        };
    }
}
