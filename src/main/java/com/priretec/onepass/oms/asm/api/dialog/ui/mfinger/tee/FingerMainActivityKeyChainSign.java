/*
 * Runs a fingerprint check and returns a coded result. The intent supplies the request code, key
 * id, AAID, result receiver and on-screen texts. onCreate confirms that a fingerprint service
 * exists, that the keyguard service exists and that fingerprints are enrolled, then wires the
 * buttons and calls doProcess. doProcess either opens the authentication dialog through startAuth
 * or answers at once. Every result (returnResultWithCode, onOk, onLockout) ends in doFinish, which
 * sends the bundle to the ResultReceiver and finishes. The intent extras must be read before
 * doProcess runs, because startAuth and deleteKey depend on them.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerPrintInterface;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerprintAuthenticationDialogFragment;

@SuppressLint("NewApi")
public class FingerMainActivityKeyChainSign extends ASMSuperProcessorActivity implements FingerPrintInterface {
    private static final String CLASS_NAME = "FingerMainActivityKeyChainSign";

    /**
     * Static, so the dialog fragment and both system managers are shared by all instances of this
     * activity. startAuth replaces mFragment on each call and doFinish sets it to null.
     */
    static FingerprintAuthenticationDialogFragment mFragment;
    static FingerprintManager mFingerprintManager;
    static KeyguardManager mKeyguardManager;

    Button okButton;
    Button deleteButton;

    private static final String DIALOG_FRAGMENT_TAG = "myFragment";

    /**
     * Key id from the "keyId" extra. It is passed to FingerKeyChain.readyToSign only on the path
     * with a non-empty AAID.
     */
    byte[] mKeyId;
    byte[] mEncryptedMessage;
    /**
     * Value of the "req" extra, -1 when absent. With -1, doProcess starts nothing, both buttons
     * stay visible and onOk sends no result.
     */
    int currentRequest = -1;
    boolean isShow = false;

    /**
     * An empty AAID selects the basic path: no CryptoObject, and FingerKeyChainRSA for deletion.
     * Any other value selects FingerKeyChain. startAuth and deleteKey call equals on it, so the
     * "aaid" extra must be present.
     */
    private String mAAID = null;
    /**
     * doFinish sends only through this receiver and then sets it to null, so any later result is
     * dropped with a warning.
     */
    private ResultReceiver mResultReceiver = null;
    private String[] mOnScreenList = null;
    private OMSFingerPrintDesign mFingerPrintDesign = null;

    /**
     * Passes a null message, so the bundle gets no "resultMsg" key.
     */
    public void returnResultWithCode(int resultCode) {
        returnResultWithCode(resultCode, null);
    }

    /**
     * Sends the result code and optional message back and finishes.
     */
    public void returnResultWithCode(int resultCode, String resultMsg) {
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString("") + resultCode);

        Intent intent = new Intent();

        Bundle result = new Bundle();
        result.putInt("resultCode", resultCode);

        if (resultMsg != null) {
            result.putString("resultMsg", resultMsg);
        }

        // The result bundle is nested under "data". doFinish sends the intent's extras, so the
        // receiver gets a Bundle that holds the "data" bundle rather than the result keys
        // directly.
        intent.putExtra("data", result);
        // The same intent is set as the activity result and also sent through the receiver, both
        // with DIALOG_RESULT as the code.
        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);

        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }

    /**
     * Forwards the error code and message unchanged, so the caller sees exactly what was reported.
     */
    @Override
    public void passError(int errorCode, String errorMsg) {
        this.returnResultWithCode(errorCode, errorMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));

        // The layout is looked up by name through getResourceId, not by a compiled R constant.
        setContentView(this.getResourceId(OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString("")));

        // get parameters
        currentRequest = this.getIntent().getIntExtra("req", -1);
        mKeyId = this.getIntent().getByteArrayExtra("keyId");

        mAAID = this.getIntent().getStringExtra("aaid");
        mResultReceiver = this.getIntent().getParcelableExtra("receiver");
        mOnScreenList = this.getIntent().getStringArrayExtra(OMSFingerPrintDesign.decodeString(""));

        //Custom Design
        mFingerPrintDesign = OMSFingerPrintDesign.getInstance();

        // 단말의 OS 지문인식 사용 가능 여부 확인.
        if (!this.isEnableOSFinger(this)) {
            // With no fingerprint service, this branch only logs; it neither finishes nor sends a
            // result.
            OnePassLogger.w(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
            OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        } else {
            // The keyguard manager is only checked for null here; no later step in this file uses
            // it.
            mKeyguardManager = (KeyguardManager) getSystemService(OMSManager.decodeString(""));

            if (mKeyguardManager == null) {
                OnePassLogger.w(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
                OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
            } else {
                mFingerprintManager = (FingerprintManager) this.getSystemService(OMSFingerPrintDesign.decodeString(""));

                if (mFingerprintManager == null) {
                    OnePassLogger.w(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
                } else {
                    // With no enrolled fingerprint, -1 is returned before any button or dialog is
                    // set up.
                    if (!mFingerprintManager.hasEnrolledFingerprints()) {
                        OnePassLogger.w(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));

                        this.returnResultWithCode(-1);
                    } else {
                        //Custom Design
                        setCustomTheme();

                        //Custom Button
                        okButton = (Button) findViewById(getResourceId(OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString("")));
                        if (okButton != null) {
                            // A supplied request code hides both buttons, because doProcess then
                            // drives the flow itself. With -1 the user picks OK or delete by hand.
                            if (currentRequest != -1) {
                                okButton.setVisibility(android.view.View.GONE);
                            }
                            okButton.setText(getResourceId(OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString("")));
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startAuth();
                                }
                            });
                        }
                        deleteButton = (Button) findViewById(getResourceId(OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString("")));
                        if (deleteButton != null) {
                            if (currentRequest != -1) {
                                deleteButton.setVisibility(android.view.View.GONE);
                            }
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteKey();
                                }
                            });
                        }
                        // Runs last, after the theme and buttons are set, so an immediate
                        // startAuth or reply happens on a fully built screen.
                        doProcess();
                    }
                }
                OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
            }
        }
    }

    // requests 1 and 2 start authentication, request 3 answers at once with an empty message
    private void doProcess() {
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        // Any other value, -1 included, does nothing here and leaves the screen to the buttons.
        if (currentRequest == 1 || currentRequest == 2) {
            startAuth();
        } else if (currentRequest == 3) {
            Intent intent = new Intent();

            Bundle result = new Bundle();
            result.putInt("resultCode", 0);
            // Sixteen zero bytes, the same length onOk sends, so both success paths deliver a
            // message of equal size.
            byte[] emptyMessage = new byte[16];
            result.putByteArray(OMSManager.decodeString(""), emptyMessage);
            intent.putExtra("data", result);

            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
            this.doFinish(intent);
        }
        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
    }

    // a present fingerprint service counts as usable; missing hardware is only logged
    @TargetApi(23)
    private boolean isEnableOSFinger(Context context) {
        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
        // The class-based getSystemService overload needs API 23, which is why the method carries
        // TargetApi(23).
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        if (fingerprintManager != null) {
            // Hardware detection only changes what is logged. A non-null manager returns true even
            // when no hardware is detected.
            if (fingerprintManager.isHardwareDetected()) {
                OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
            }
            OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
            return true;
        }
        OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
        return false;
    }

    private void setCustomTheme() {
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));

        LayoutInflater inflater = (LayoutInflater) getSystemService(OMSManager.decodeString(""));
        // A positive layout id from OMSFingerPrintDesign wins, and 0 or a negative value falls
        // back to the layout found by name. The inflated view is never attached; it is only
        // inspected for its background colour.
        LinearLayout mXMLView = (LinearLayout) inflater.inflate((mFingerPrintDesign.getFingerPrintView() > 0)? mFingerPrintDesign.getFingerPrintView() : getResourceId(OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString("")), null);
        View checkView = mXMLView.findViewById(getResourceId(OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString("")));

        if (checkView != null) {
            Drawable bg = checkView.getBackground();

            // A background that is not a plain ColorDrawable, such as an image, leaves the theme
            // unchanged.
            if (bg instanceof ColorDrawable) {
                int color = ((ColorDrawable) bg).getColor();

                Color.parseColor(OMSFingerPrintDesign.decodeString(""));
                // The theme switches only when the colour matches exactly, ARGB included.
                if (color == Color.parseColor(OMSManager.decodeString(""))) {
                    setTheme(getResourceId(OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString("")));
                }
			}
		}
        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));


    }

    /**
     * Shows the fingerprint dialog; for FIDO keys a signature CryptoObject is attached.
     */
    public void startAuth() {
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));

        mFingerprintManager = (FingerprintManager) getSystemService(OMSManager.decodeString(""));
        // A new fragment is built on every call and takes the current manager and on-screen texts
        // before it is shown.
        mFragment = new FingerprintAuthenticationDialogFragment();
        mFragment.setFingerprintManager(mFingerprintManager);

        mFragment.setOnScreenList(mOnScreenList);

        // aaid 가 없으면 CryptoObject 없이 인증
        if (mAAID.equals("")) {
            OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
            mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);

            // Not cancelable, so back or an outside touch cannot close the dialog silently;
            // cancelling has to go through onCancel and report code 1.
            mFragment.setCancelable(false);
            mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);

            isShow = true;
        } else {
            try {
                // readyToSign prepares the key for mKeyId. Its Signature is then wrapped in a
                // CryptoObject, so the fingerprint authentication is tied to that signature
                // object.
                FingerKeyChain.getInstance().readyToSign(mKeyId);
                OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(FingerKeyChain.getInstance().getSignature()));
                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);

                mFragment.setCancelable(false);
                mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);

                isShow = true;
            } catch (CodedException e) {
                // Error mapping: 200248 becomes -1 with no message, 200247 becomes 4 with the
                // exception message, and any other code, say 200250, is passed through as 200250
                // with its message.
                if (e.getCode() == 200248) {
                    this.returnResultWithCode(-1);
                } else {
                    //200247 일때 결과코드 바뀌어야함.
                    if (e.getCode() == 200247)
                        this.returnResultWithCode(4, e.getMessage());
                    else
                        this.returnResultWithCode(e.getCode(), e.getMessage());

                }
            }
        }
        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
    }

    @Override
    public void onResume() {
        super.onResume();

        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));

        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }

    // a dialog still showing when the activity pauses counts as a cancel
    @Override
    public void onPause() {
        super.onPause();

        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        if (mFragment != null && mFragment.isVisible()) {
            // A visible fragment whose dialog is missing or already hidden makes the pause a
            // no-op, and the closing log is skipped too.
            if (mFragment.getDialog() == null || !mFragment.getDialog().isShowing()) {
                return;
            }
            // Dismisses before cancelling, so the dialog is gone before code 1 is sent and the
            // activity finishes.
            mFragment.dismiss();
            onCancel();
        }
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reloads the matching key store and removes the key that getLastKey reports. Success sends no
     * result and leaves the activity open; any exception returns -1.
     */
    public void deleteKey() {
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        try {
            if (mAAID.equals("")) {//basic
                // load(null) initialises the key store before the key lookup and removal.
                FingerKeyChainRSA.getInstance().getKeyStore().load(null);
                FingerKeyChainRSA.getInstance().removeKey(FingerKeyChainRSA.getInstance().getLastKey());
            } else {//fido
                FingerKeyChain.getInstance().getKeyStore().load(null);
                FingerKeyChain.getInstance().removeKey(FingerKeyChain.getInstance().getLastKey());
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString("") + e.getMessage());
            this.returnResultWithCode(-1);
        }
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }

    @Override
    public int getResourceId(String pVariableName, String pResourcename) {
        // The first parameter is the resource type and the second the name, the reverse of
        // getIdentifier's order. An unknown name yields 0.
        return this.getResources().getIdentifier(pResourcename, pVariableName, this.getPackageName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns false without calling super, so touch events are not dispatched to this
        // activity's views.
        return false;
    }

    @Override
    public void onCancel() {
        // Code 1 marks a user cancel. onPause and onClickCancel both route here.
        this.returnResultWithCode(1);
    }

    public void onClickCancel(View view) {
        onCancel();
    }

    /**
     * Sends and finishes only when a receiver is present. Clearing both fields first makes any
     * repeat call log a warning and return.
     */
    private void doFinish(Intent data) {
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
            OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
            return;
        }
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, data.getExtras());
        // Clearing the static fragment means that the onPause triggered by finish finds no
        // fragment, so onCancel cannot send a second result.
        mFragment = null;
        mResultReceiver = null;
        this.finish();
    }

    @Override
    public void onLockout() {
        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));

        Intent intent = new Intent();

        Bundle result = new Bundle();
        // The lockout result carries only code 200243 and no message.
        result.putInt("resultCode", 200243);

        intent.putExtra("data", result);

        this.doFinish(intent);

        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));
    }

    @Override
    public void onOk() {
        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decodeString(""), OMSManager.decodeString(""));

        Intent intent = new Intent();

        Bundle result = new Bundle();
        mEncryptedMessage = new byte[16];// 16 zero bytes sent in place of a signed message
        // With no request code (-1), a successful authentication builds the message but sends
        // nothing, and the activity stays open.
        if (currentRequest != -1) {
            result.putInt("resultCode", 0);
            result.putByteArray(OMSFingerPrintDesign.decodeString(""), mEncryptedMessage);
            intent.putExtra("data", result);

            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
            this.doFinish(intent);
        }
        OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }
}
