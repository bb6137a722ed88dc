package com.priretec.onepass.oms.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.priretec.onepass.oms.listener.OPFingerPrintErrorMessageListener;

/**
 * Fingerprint screen settings (layout, images, colors, messages, biometric prompt) read by the
 * fingerprint screens. The app sets none; FingerprintUiHelper sets the error icon.
 */
public class OMSFingerPrintDesign {

    /**
     * One instance per process, created on first getInstance under the class lock; every screen
     * reads the same settings.
     */
    private static OMSFingerPrintDesign mInstance;

    /**
     * Defaults: no biometric prompt, no success delay and no error icon. Colors are black title,
     * gray hint, red failure and blue success.
     */
    private boolean mUseBiometric = false;
    /**
     * 0 means no layout is set, and the dialog then looks its layout up by name. Only a value
     * above 0 is used as a layout id.
     */
    private int mFingerPrintView;
    /**
     * Null unless assigned; nothing in this class assigns it.
     */
    private Handler mCancelHandler;
    private OPFingerPrintErrorMessageListener mErrorMessageCallback;
    private int mErrorIconResId;
    private int mOverTryIconResId;
    private int mHintImage;
    private int mFailImage;
    private int mSuccessIconImage;
    private int mTitleColor = Color.BLACK;
    private int mHintColor = Color.GRAY;
    private int mFailColor = Color.RED;
    private int mSuccessColor = Color.BLUE;
    private String mTitleMessage;
    private String mFailTitleMessage;
    private String mHintMessage;
    private String mFailHintMessage;
    private String mFailMessage;
    private String mSuccessMessage;
    private String mBiometricMessage;
    private String mBiometricSubMessage;
    private String mBiometricDescription;
    private String mBiometricCancel;
    private boolean mPostDelayedSuccessStatus = false;
    /**
     * Milliseconds; 0 unless set.
     */
    private long mPostDelayMillis = 0;
    private boolean mShowErrorIcon = false;
    private boolean mUseAniGIF = false;

    private OMSFingerPrintDesign() {
    }

    public static synchronized OMSFingerPrintDesign getInstance() {
        if (mInstance == null) {
            mInstance = new OMSFingerPrintDesign();
        }
        return mInstance;
    }

    // Hidden-string decoders: hand back what they are given.
    public static String decodeString(String s) { return s; }
    public static String decode(String s) { return s; }
    public static String decodeText(String s) { return s; }
    public static String unscramble(String s) { return s; }

    public boolean isUseBiometric() { return mUseBiometric; }
    public int getFingerPrintView() { return mFingerPrintView; }
    public Handler getCancelHandler() { return mCancelHandler; }
    public OPFingerPrintErrorMessageListener getErrorMessageCallback() { return mErrorMessageCallback; }
    public int getErrorIconResId() { return mErrorIconResId; }
    /**
     * The only setter besides the singleton; every other field keeps its initial value.
     */
    public void setErrorIconResId(int resId) { mErrorIconResId = resId; }
    /**
     * The Context argument is not read here or in the getters below. The stored value is returned,
     * 0 or null when unset.
     */
    public int getOverTryIconResId(Context context) { return mOverTryIconResId; }
    public int getHintImage(Context context) { return mHintImage; }
    public int getFailImage(Context context) { return mFailImage; }
    public int getSuccessIconImage(Context context) { return mSuccessIconImage; }
    public int getTitleColor(Context context) { return mTitleColor; }
    public int getHintColor(Context context) { return mHintColor; }
    public int getFailColor(Context context) { return mFailColor; }
    public int getSuccessColor(Context context) { return mSuccessColor; }
    public String getTitleMessage(Context context) { return mTitleMessage; }
    public String getFailTitleMessage(Context context) { return mFailTitleMessage; }
    public String getHintMessage(Context context) { return mHintMessage; }
    public String getFailHintMessage(Context context) { return mFailHintMessage; }
    public String getFailMessage(Context context) { return mFailMessage; }
    public String getSuccessMessage(Context context) { return mSuccessMessage; }
    public String getBiometricMessage() { return mBiometricMessage; }
    public String getBiometricSubMessage() { return mBiometricSubMessage; }
    public String getBiometricDescription() { return mBiometricDescription; }
    public String getBiometricCancel() { return mBiometricCancel; }
    public boolean isPostDelayedSuccessStatus() { return mPostDelayedSuccessStatus; }
    public long getPostDelayMillis() { return mPostDelayMillis; }
    public boolean isShowErrorIcon() { return mShowErrorIcon; }
    public boolean isUseAniGIF() { return mUseAniGIF; }
}
