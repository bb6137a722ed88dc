package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;

public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {

    private PassService mPassService = null;
    private FingerprintManager mFingerPrint = null;

    private IrisManager mIris = null;

    private int mVerifyType;
    private byte[] MAGIC_CODE;
    private String mResultText;

    private AdditionalInfoContext mAdditionalInfoContext;

    @Override
    public void onBackPressed() {
        onCancel();
    }

    @Override
    public int getResourceId(String resId, String name) {
        return getResources().getIdentifier(name, resId, this.getPackageName());
    }

    public boolean isPassEnrollmentFingerPrint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");
        boolean isEnrolledFinger = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();

                boolean isSupportedFingerprint = mPassService.isSupportedAuthenticator("Fingerprint");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isSupportedFingerprint).toString());

                boolean isEnabledAuthenticatorFingerPrint = mPassService.isEnabledAuthenticator("Fingerprint");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isEnabledAuthenticatorFingerPrint).toString());

                if (isSupportedFingerprint && isEnabledAuthenticatorFingerPrint) {

                    mFingerPrint = FingerprintManager.getInstance(cxt.getApplicationContext());

                    OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(mFingerPrint.isSupported()).append(FidoConstants.xorChars("")).append(mFingerPrint.isEnabled()).toString());

                    if (mFingerPrint.isSupported() && mFingerPrint.isEnabled()) {

                        isEnrolledFinger = true;

                    } else {
                        isEnrolledFinger = false;

                    }

                    mResultText += new StringBuffer().append(TokenInfoReader.xorDecode("")).append(isEnrolledFinger).append(FidoConstants.xorChars("")).toString();
                    OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(isEnrolledFinger).toString());
                }


            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        } else {
            OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        }
        return isEnrolledFinger;
    }

    public boolean isPassEnrollmentIrisPrint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");
        boolean isEnrolledIriscan = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();
                boolean isSupportedIriscan = mPassService.isSupportedAuthenticator("Iris");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isSupportedIriscan).toString());

                boolean isEnabledAuthenticatorIriscan = mPassService.isEnabledAuthenticator("Iris");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isEnabledAuthenticatorIriscan).toString());

                if (isSupportedIriscan && isEnabledAuthenticatorIriscan) {
                    mIris = IrisManager.getInstance(cxt.getApplicationContext());
                    OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(mIris.getMinimumIrisViewSize()).toString());
                    OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(mIris.isSupported()).append(FidoConstants.xorChars("")).append(mIris.isEnabled()).toString());

                    if (mIris.isSupported() && mIris.isEnabled()) {
                        isEnrolledIriscan = true;

                    } else {
                        isEnrolledIriscan = false;

                    }


                    mResultText += TokenInfoReader.xorDecode("") + isEnrolledIriscan + FidoConstants.xorChars("");
                    OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(isEnrolledIriscan).toString());
                }


            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        } else {
            OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        }
        return isEnrolledIriscan;
    }


    public boolean isPassEvaluate(Context cxt) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        mResultText += FidoConstants.xorChars("");
        PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
        boolean isUsable = false;
        try {
            mPassService.initialize();
            int state = mPassService.getState();
            // Only these service states count as usable
            if (state == 0 || state == 48 || state == 16 || state == 17) {
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(PassStatus.stringValueOf(Integer.valueOf(state))).toString());
                mResultText += TokenInfoReader.xorDecode("") + PassStatus.stringValueOf(state) + FidoConstants.xorChars("");
                isUsable = true;
            } else {
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
                mResultText += TokenInfoReader.xorDecode("") + PassStatus.stringValueOf(state);
            }
        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        return isUsable;
    }


    public boolean isSupportedSPassFingerprint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        if (cxt == null) {
            OnePassLogger.w("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }

        boolean isSupported = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();
                boolean responesInfo = mPassService.isSupportedAuthenticator("Fingerprint");

                if (responesInfo) {
                    isSupported = true;
                }
            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
        } else {
            OnePassLogger.w("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return isSupported;
    }

    public boolean isSupportedSPassIrisprint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        boolean isSupported = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();
                boolean responesInfo = mPassService.isSupportedAuthenticator("Iris");

                if (responesInfo) {
                    isSupported = true;
                }
            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
        } else {
            OnePassLogger.w("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return isSupported;
    }


    public void issue() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        int caCode = -1;
        String refNumber = null;
        String authCode = null;
        String caAddress = null;
        if (mAdditionalInfoContext != null) {
            if (mAdditionalInfoContext.getIssueInfoContext() != null) {
                AdditionalIssueInfoContext aic = mAdditionalInfoContext.getIssueInfoContext();
                refNumber = aic.getRefNumber();
                String caCodeStr = aic.getCaCode();
                if (caCodeStr != null) {
                    caCode = Integer.parseInt(caCodeStr);
                }
                caAddress = aic.getCaAddress();
                authCode = aic.getAuthCode();
            }
        }
        OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(refNumber).append(TokenInfoReader.xorDecode("")).append(caCode).append(FidoConstants.xorChars("")).append(caAddress).append(TokenInfoReader.xorDecode("")).append(authCode).toString());

        mPassService.issueCertificate(getIssueCertListener(), FidoConstants.xorChars(""), refNumber, authCode, caCode, caAddress, MAGIC_CODE);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    public void onCancel() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        dismissLodingView();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 1);
        intent.putExtra("data", bundle);
        if (mVerifyType == 1 || mVerifyType == 2) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
        }
        doFinish(intent);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

}
