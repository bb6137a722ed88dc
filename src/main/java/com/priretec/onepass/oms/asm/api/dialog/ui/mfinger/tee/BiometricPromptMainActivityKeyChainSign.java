/*
 * Runs a system BiometricPrompt whose CryptoObject wraps a Signature from FingerKeyChain or
 * FingerKeyChainRSA, and reports the outcome to the caller through a ResultReceiver passed in the
 * launching Intent. onCreate reads the request code, key id, receiver and AAID extras, then checks
 * the biometric feature, hardware and enrolment. Only if all three pass does doProcess either
 * start authentication or answer at once. Every outcome builds a Bundle holding a resultCode and
 * goes through doFinish, which sends it to the receiver and then clears it. Later cancels from
 * onPause or a configuration change therefore send nothing more.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.oms.asm.context.ExtensionContext;

public class BiometricPromptMainActivityKeyChainSign extends ASMSuperProcessorActivity {

    private static final String CLASS_NAME = "BiometricPromptMainActivityKeyChainSign";

    private KeyguardManager mKeyguardManager;
    /**
     * Set from the "receiver" extra in onCreate. doFinish nulls it after its first send, so each
     * launch delivers at most one result through it.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * Request code from the "req" extra. It stays -1 when the extra is absent, which makes
     * doProcess do nothing and makes the success callback skip building a result.
     */
    int currentRequest = -1;
    boolean isShow = false;
    /**
     * Key id from the "keyId" extra, handed to FingerKeyChain.readyToSign before the prompt is
     * shown.
     */
    byte[] mKeyId;
    /**
     * Replaced on every successful authentication by a newly allocated 16-byte array, which is
     * what goes into the result bundle.
     */
    byte[] mEncryptedMessage;

    /**
     * Counts non-matching biometric attempts during this prompt. onCreate resets it, and the
     * lockout branch of onAuthenticationError reads it.
     */
    private int mAuthFailCount = 0;
    /**
     * Offset added to a BiometricPrompt error id to form the result code for errors without their
     * own handling, e.g. 2000 + 5 = 2005.
     */
    private int BIOMETRICPROMPT_ERRORCODE = 2000;
    private String mAAID = null;

    private BiometricPrompt mBiometricPrompt;

    private OMSFingerPrintDesign mFingerPrintDesign = null;

    /**
     * A result of 0 is PackageManager.PERMISSION_GRANTED, so this is true only when the named
     * permission is held.
     */
    public static boolean isPermissionGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, ASMAccessDlgHelper.decodeString("")) == 0;
    }

    /**
     * Reports whether FingerprintManagerCompat detects fingerprint hardware, regardless of whether
     * any finger is enrolled.
     */
    public static boolean isHardwareSupported(final Context context) {
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * True only when at least one fingerprint is enrolled, per
     * FingerprintManagerCompat.hasEnrolledFingerprints.
     */
    public static boolean isFingerprintAvailable(final Context context) {
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        return fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Decides from PackageManager.hasSystemFeature alone; it does not check the API level.
     */
    private boolean isSupportBiometricPrompt() {
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        if (getPackageManager().hasSystemFeature(Extension.decodeString("")) == true) {
            OnePassLogger.i(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
            OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
            return true;
        } else {
            OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
            return false;
        }
    }

    /**
     * Builds the prompt, then starts authentication bound to a Signature so the key is only usable
     * after the user authenticates. Callbacks and the negative button run on the main executor.
     */
    private void startAuthenticate() {
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));

        // Below API 28 nothing is built or shown, and no result is sent from here.
        if (Build.VERSION.SDK_INT >= 28) {
            mBiometricPrompt = new BiometricPrompt.Builder(this)
                    .setDescription(getDescStr(this))
                    .setTitle(getTitleStr(this))
                    .setSubtitle(getSubTitleStr(this))
                    .setNegativeButton(getCancelStr(this), getMainExecutor(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    OnePassLogger.i(CLASS_NAME, FidoConstants.xorChars(""),
                                            ExtensionContext.unscrambleExtensionText(""));
                                    onCancel();
                                }
                            })
                    .build();

            // Held only in this local, so no other method can cancel the prompt through it.
            CancellationSignal cancellationSignal = new CancellationSignal();
            BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();
            OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
            // mAAID must be non-null here, because equals is called on it. The same comparison in
            // startAuth decides whether readyToSign runs, so FingerKeyChain is prepared only on
            // the branch that later uses its Signature.
            if (mAAID.equals(""))
                mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(FingerKeyChainRSA.getInstance().getSignature()), cancellationSignal, getMainExecutor(), authenticationCallback);
            else
                mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(FingerKeyChain.getInstance().getSignature()), cancellationSignal, getMainExecutor(), authenticationCallback);
        }

        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
    }

    @TargetApi(Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {

            // Maps framework error ids to result codes. Timeout (3) and user cancel (10) become
            // code 1 through onCancel, lockouts are handled below, and everything else is offset
            // by BIOMETRICPROMPT_ERRORCODE.
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString(""));

                OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString("") + errMsgId);
                OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString("") + errString);

                switch (errMsgId) {
                    case 3: // timeout
                        onCancel();
                        break;
                    case 7: // lockout
                    case 9: // permanent lockout
                        // With no failed match before the lockout, onLockout reports 200243.
                        // After, say, one failed match, mAuthFailCount is 1 and the result is -1
                        // instead.
                        if (mAuthFailCount <= 0) {
                            onLockout();
                            break;
                        }
                        if (mAuthFailCount > 0)
                            returnResultWithCode(-1);
                        else
                            returnResultWithCode(BIOMETRICPROMPT_ERRORCODE + errMsgId);
                        break;
                    case 10: // canceled by the user
                        onCancel();
                        break;
                    default:
                        // For example, errMsgId 5 gives result code 2005.
                        returnResultWithCode(BIOMETRICPROMPT_ERRORCODE + errMsgId);
                }
                OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString(""));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
                OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString(""));

                OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString("") + helpMsgId);
                OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString("") + helpString);

                OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString(""));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                mAuthFailCount++;

                OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString(""));
                OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString(""));
            }

            @Override
            public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult authenticationResult) {
                OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), DeregisterIn.decodeString(""));

                Intent dataIntent = new Intent();
                Bundle bundle = new Bundle();
                mEncryptedMessage = new byte[16];

                // When no request code was supplied, nothing is sent and the activity stays open.
                if (currentRequest != -1) {
                    bundle.putInt("resultCode", 0);
                    bundle.putByteArray(Extension.decodeString(""), mEncryptedMessage);

                    dataIntent.putExtra("data", bundle);
                    setResult(ASMProcessorActivity.DIALOG_RESULT, dataIntent);
                    doFinish(dataIntent);
                }
                OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), Extension.decodeString(""));
            }
        };
    }

    /**
     * The title comes from OMSFingerPrintDesign, falling back to a packaged string resource when
     * that value is null or empty. Description and cancel text follow the same rule.
     */
    private String getTitleStr(final Context context) {
        String title = mFingerPrintDesign.getBiometricMessage();
        if (title == null || title.equals(""))
            title = context.getResources().getString(
                    getResourceId(Extension.decodeString(""), ASMAccessDlgHelper.decodeString("")));
        return title;
    }

    /**
     * Unlike the title, only null falls back to the resource, so an empty subtitle from the design
     * object is used as is.
     */
    private String getSubTitleStr(final Context context) {
        String subTitle = mFingerPrintDesign.getBiometricSubMessage();
        if (subTitle == null)
            subTitle = context.getResources().getString(
                    getResourceId(ASMAccessDlgHelper.decodeString(""), Extension.decodeString("")));
        return subTitle;
    }

    private String getDescStr(final Context context) {
        String description = mFingerPrintDesign.getBiometricDescription();
        if (description == null || description.equals(""))
            description = context.getResources().getString(
                    getResourceId(Extension.decodeString(""), ASMAccessDlgHelper.decodeString("")));
        return description;

    }

    private String getCancelStr(final Context context) {
        String cancel = mFingerPrintDesign.getBiometricCancel();
        if (cancel == null || cancel.equals(""))
            cancel = context.getResources().getString(
                    getResourceId(Extension.decodeString(""), ASMAccessDlgHelper.decodeString("")));
        return cancel;
    }

    /**
     * Prepares the key, shows the prompt and marks it as shown. A CodedException from either step
     * ends the activity with a mapped result instead.
     */
    public void startAuth() {
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        try {
            if (!mAAID.equals(""))
                FingerKeyChain.getInstance().readyToSign(mKeyId);
            OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
            startAuthenticate();
            isShow = true;
        } catch (CodedException e) {
            // 200248 becomes -1, and 200247 becomes 4 with its message, the same code
            // passWrapkeyError sends. Any other code is passed through with its message.
            if (e.getCode() == 200248)
                returnResultWithCode(-1);
            else if (e.getCode() == 200247)
                returnResultWithCode(4, e.getMessage());
            else
                returnResultWithCode(e.getCode(), e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        onCancel();
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
        onCancel();
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
    }

    @Override
    public void onBackPressed() {
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
    }

    /**
     * From API 27 it sets one of two system UI visibility values, chosen by OPUIDesign's light
     * status bar setting. Older versions get a translucent navigation bar instead.
     */
    private void setLightNavigationBar() {
        View view = getWindow().getDecorView();
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 27) {
            if (OPUIDesign.getInstance().getLightStatusBar()) {
                view.setSystemUiVisibility(-2147475440);
            } else {
                view.setSystemUiVisibility(-2147483632);
            }
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));

        setContentView(getResourceId(Extension.decodeString(""), ASMAccessDlgHelper.decodeString("")));

        currentRequest = getIntent().getIntExtra("req", -1);
        mKeyId = getIntent().getByteArrayExtra("keyId");
        mResultReceiver = getIntent().getParcelableExtra("receiver");
        mAAID = getIntent().getStringExtra("aaid");
        mAuthFailCount = 0;

        mFingerPrintDesign = OMSFingerPrintDesign.getInstance();

        // The checks run in this order, and the first failure stops the rest.
        if (isSupportBiometricPrompt() == false) {
            OnePassLogger.w(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        } else if (isHardwareSupported(this) == false) {
            OnePassLogger.w(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        } else if (isFingerprintAvailable(this) == false) {
            OnePassLogger.w(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        } else {
            doProcess();
        }
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
    }

    @Override
    public int getResourceId(String name, String kind) {
        return getResources().getIdentifier(kind, name, getPackageName());
    }

    /**
     * Requests 1 and 2 authenticate. Request 3 returns success at once without a prompt, and any
     * other value sends nothing.
     */
    private void doProcess() {
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
        switch (currentRequest) {
            case 1:
            case 2:
                startAuth();
                break;
            case 3:
                // currentRequest is 3 in this branch, so this test always passes.
                if (currentRequest != -1) {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", 0);
                    byte[] dummyUID = new byte[16];
                    bundle.putByteArray(ASMAccessDlgHelper.decodeString(""), dummyUID);

                    resultIntent.putExtra("data", bundle);
                    setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                    doFinish(resultIntent);
                }
                break;
        }
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
    }

    /**
     * Code 1 is used for every cancel path: the negative button, timeout, user cancel, pause and
     * configuration change.
     */
    public void onCancel() {
        returnResultWithCode(1);
    }

    /**
     * Unlike returnResultWithCode, this does not call setResult. The lockout code reaches the
     * caller only through the ResultReceiver.
     */
    public void onLockout() {
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 200243);
        resultIntent.putExtra("data", bundle);
        doFinish(resultIntent);
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
    }

    public void passWrapkeyError() {
        returnResultWithCode(4);
    }

    public void returnResultWithCode(int code) {
        returnResultWithCode(code, null);
    }

    /**
     * The message is added under "resultMsg" only when it is non-null. The bundle is set as the
     * activity result and also sent through doFinish.
     */
    public void returnResultWithCode(int code, String msg) {
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", code);
        if (msg != null)
            bundle.putString("resultMsg", msg);
        resultIntent.putExtra("data", bundle);
        setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
        doFinish(resultIntent);
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), ASMAccessDlgHelper.decodeString(""));
    }

    /**
     * Without a receiver the result is only logged and finish is not called, so the activity
     * remains open.
     */
    private void doFinish(Intent dataIntent) {
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
        } else {
            mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, dataIntent.getExtras());
            mResultReceiver = null;
            finish();
        }
        OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), Extension.decodeString(""));
    }
}
