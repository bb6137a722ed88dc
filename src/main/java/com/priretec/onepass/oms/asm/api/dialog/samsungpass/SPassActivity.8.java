package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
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
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;

public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {

    /***
     * The Key generator.
     */
    static KeyGenerator mKeyGenerator;
    /***
     * The Key store.
     */
    static KeyStore mKeyStore;
    private FingerprintManager mFingerPrint;
    private IrisManager mIris;
    private AdditionalInfoContext mAdditionalInfoContext;
    private int mVerifyType;
    private String mResultText;

    private String USE_AUTHENTICATOR;
    private PassService mPassService;
    private String SERVICE_BIZ_CODE;
    private byte[] MAGIC_CODE;

    private int currentType;

    private String mReg;

    private SPassFingerDialog mSPassFingerDialog;

    private SPassIrisDialog mSPassIrisDialog;
    private View mIrisView;

    private SPassProgressbarDialog mSPassProgressbarDialog;

    private SpassDesign mSpassDesign;

    /***
     * start identify finger
     */
    private void startIdentifyWithFinger() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");

        if (isFinishing()) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            onCancel();
        } else {
            mSPassFingerDialog = new SPassFingerDialog(this, mFingerPrint, getFingerPrintListener(), getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")), mAdditionalInfoContext);
            mSPassFingerDialog.setCancelable(false);
            mSPassFingerDialog.onClickCloseFingerListener(new SPassFingerDialog.setOnCloseFingerListener() {
                @Override
                public void onClickClose() {
                    mSPassFingerDialog.dismiss();
                    SPassActivity.this.onCancel();
                }

                @Override
                public void onTryOver() {
                    mSPassFingerDialog.dismiss();
                    SPassActivity.this.onSPassVerifyError();
                }
            });
            mSPassFingerDialog.show();
        }

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startIdentifyWithIris() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");
        CancellationSignal cancellationSignal = new CancellationSignal();
        Button btnCancel;
        setIrisViewVisible(true);
        btnCancel = (Button) findViewById(getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));

        if(btnCancel == null || btnCancel.getVisibility() != View.VISIBLE){
            mIris.startIdentify(mIrisView, getIrisListener());
        } else {
            if (isFinishing()) {
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
                onCancel();
            } else {
                mSPassIrisDialog = new SPassIrisDialog(this, mIris, getIrisListener(), getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                mSPassIrisDialog.setCancelable(false);
                mSPassIrisDialog.onClickCloseIrisListener(new SPassIrisDialog.setOnCloseIrisListener() {
                    @Override
                    public void onClickClose() {
                        mSPassIrisDialog.dismiss();
                        SPassActivity.this.onCancel();
                    }
                });
                mSPassIrisDialog.show();
            }
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    private void startPassService() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        TextView passCertContent;
        Button btnCancel;

        createKeyStore();
        if (mReg != null) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            if (mReg.equals("reg")) {
                registAuthenticator(mVerifyType);
            }
        }
        else {
            if (mVerifyType == 2) {
                setContentView(mSpassDesign.getViewCertficateInfoView("") > 0 ? mSpassDesign.getViewCertficateInfoView("") : getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                setCertificateInfo();
                passCertContent = (TextView) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                btnCancel = (Button) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                if(btnCancel != null && btnCancel.getVisibility() == View.VISIBLE){
                    btnCancel.setOnClickListener(this);
                } else {
                    if (passCertContent != null && passCertContent.getVisibility () == View.VISIBLE) {
                        passCertContent.setVisibility (View.INVISIBLE);
                    }
                    doExcute();
                }
            } else {
                setContentView(mSpassDesign.getViewCertficateInfoView("finger") > 0 ? mSpassDesign.getViewCertficateInfoView("finger") : getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                setCertificateInfo();
                passCertContent = (TextView) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                btnCancel = (Button) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                if(btnCancel != null && btnCancel.getVisibility() == View.VISIBLE){
                    btnCancel.setOnClickListener(this);
                } else {
                    if (passCertContent != null && passCertContent.getVisibility () == View.VISIBLE) {
                        passCertContent.setVisibility (View.INVISIBLE);
                    }
                    doExcute();
                }
            }
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /***
     * Test display.
     */
    //Display Info
    private void testDisplay() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;

        OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(width).append(TokenInfoReader.xorDecode("")).append(height).toString());

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /***
     * Update cert.
     */
    private void updateCert() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        X509Certificate certChain = null;
        AdditionalCertInfoContext certInfoContext = null;
        String caAddress = null;

        if (mAdditionalInfoContext != null && mAdditionalInfoContext.getIssueInfoContext() != null) {
            AdditionalIssueInfoContext issueInfoContext = mAdditionalInfoContext.getIssueInfoContext();
            caAddress = issueInfoContext.getCaAddress();
            issueInfoContext.getCaCode();
        }
        certInfoContext = getSpecifiedCertInfo();
        if (certInfoContext == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            this.onSPassError(1011);
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            return;
        } else {
            String encodedCert = certInfoContext.getCertificate();
            if(encodedCert != null) {
                certChain = convertToX509Certificate (encodedCert);
            } else{
                this.onSPassError(1011);
            }
        }

        mPassService.updateCertificate(getCmpUpdateCertListener(), FidoConstants.xorChars(""), certChain, caAddress, MAGIC_CODE);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    public boolean InitializePass(int type) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().insert(0, TokenInfoReader.xorDecode("")).append(type).toString());

        mPassService = PassService.getInstance(getApplicationContext());
        if (type == 1) {
            USE_AUTHENTICATOR = "Fingerprint";
        } else if (type == 2) {
            USE_AUTHENTICATOR = "Iris";
        }
        try {
            mPassService.initialize();

            if (!isPassSupportBank()) {
                OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
                PassService.updateSamsungPass(this);
                onSPassError(1017);
                OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
                return false;
            }

            int stateCode = mPassService.getState();
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().insert(0, TokenInfoReader.xorDecode("")).append(PassStatus.stringValueOf(stateCode)).append(FidoConstants.xorChars("")).toString());
            switch (stateCode) {
                case 16:
                case 17:
                    activatePassService();
                    break;
                case 0:
                    startPassService();
                    break;
                case 48:
                    onSPassError(1029);
                    // falls through: this state also reports the generic error
                default:
                    onSPassError(1025);
            }
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
            return true;
        } catch (PassUnsupportedException e) {
            mResultText += TokenInfoReader.xorDecode("") + e.getMessage() + FidoConstants.xorChars("");
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            if (e.getErrorType() == PassUnsupportedException.DEVICE_NOT_SUPPORTED) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
            onSPassError(1012);
        } catch (SecurityException e) {
            mResultText += TokenInfoReader.xorDecode("") + e.getMessage() + FidoConstants.xorChars("");
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            onSPassError(1012);
        }
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return false;
    }
    /***
     * bind
     */
    public void bind() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        currentType = 0;
        SERVICE_BIZ_CODE = "";
        if(this.createLodingView()) {
            this.prepareBind();
        }
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /***
     * authenticate
     */
    public void authenticate(){
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        currentType = 1;
        SERVICE_BIZ_CODE = "";
        if(this.createLodingView()) {
            this.prepareAuthenticate();
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /***
     * createLodingView
     */
    public boolean createLodingView() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        if (isFinishing()) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            if (mSPassProgressbarDialog != null && mSPassProgressbarDialog.isShowing()) {
                mSPassProgressbarDialog.dismiss();
            }
            onCancel();
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            return false;
        }

        if (mSPassProgressbarDialog == null) {
            mSPassProgressbarDialog = new SPassProgressbarDialog(this, getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
            mSPassProgressbarDialog.setCancelable(false);
        }

        if (mSPassProgressbarDialog.isShowing()) {
            mSPassProgressbarDialog.dismiss();
        }

        mSPassProgressbarDialog.show();

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        return true;
    }

    /**
     * dismissLodingView
     */
    public void dismissLodingView() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        if (mSPassProgressbarDialog != null) {
            mSPassProgressbarDialog.dismiss();
            mSPassProgressbarDialog = null;
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     *createKey
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKey() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        try {
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, FidoConstants.xorChars(""));
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("RAON_PASSFINGER_WARP", KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (Exception e) {
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            dismissLodingView();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", 200244);
            intent.putExtra("data", bundle);
            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
            doFinish(intent);
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
            return false;
        }
        return true;
    }
}
