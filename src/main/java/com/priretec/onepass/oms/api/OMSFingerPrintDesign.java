package com.priretec.onepass.oms.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.priretec.onepass.oms.listener.OPFingerPrintErrorMessageListener;

/**
 * Fingerprint screen settings set by the app (layout, images, colors, messages, biometric prompt);
 * read by the fingerprint screens.
 */
public class OMSFingerPrintDesign {

    private static OMSFingerPrintDesign mInstance;

    private boolean mUseBiometric = false;
    private int mFingerPrintView;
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
    public void setUseBiometric(boolean use) { mUseBiometric = use; }
    public int getFingerPrintView() { return mFingerPrintView; }
    public void setFingerPrintView(int layoutId) { mFingerPrintView = layoutId; }
    public Handler getCancelHandler() { return mCancelHandler; }
    public void setCancelHandler(Handler handler) { mCancelHandler = handler; }
    public OPFingerPrintErrorMessageListener getErrorMessageCallback() { return mErrorMessageCallback; }
    public void setErrorMessageCallback(OPFingerPrintErrorMessageListener listener) { mErrorMessageCallback = listener; }
    public int getErrorIconResId() { return mErrorIconResId; }
    public void setErrorIconResId(int resId) { mErrorIconResId = resId; }
    public int getOverTryIconResId(Context context) { return mOverTryIconResId; }
    public void setOverTryIconResId(int resId) { mOverTryIconResId = resId; }
    public int getHintImage(Context context) { return mHintImage; }
    public void setHintImage(int resId) { mHintImage = resId; }
    public int getFailImage(Context context) { return mFailImage; }
    public void setFailImage(int resId) { mFailImage = resId; }
    public int getSuccessIconImage(Context context) { return mSuccessIconImage; }
    public void setSuccessIconImage(int resId) { mSuccessIconImage = resId; }
    public int getTitleColor(Context context) { return mTitleColor; }
    public void setTitleColor(int color) { mTitleColor = color; }
    public int getHintColor(Context context) { return mHintColor; }
    public void setHintColor(int color) { mHintColor = color; }
    public int getFailColor(Context context) { return mFailColor; }
    public void setFailColor(int color) { mFailColor = color; }
    public int getSuccessColor(Context context) { return mSuccessColor; }
    public void setSuccessColor(int color) { mSuccessColor = color; }
    public String getTitleMessage(Context context) { return mTitleMessage; }
    public void setTitleMessage(String msg) { mTitleMessage = msg; }
    public String getFailTitleMessage(Context context) { return mFailTitleMessage; }
    public void setFailTitleMessage(String msg) { mFailTitleMessage = msg; }
    public String getHintMessage(Context context) { return mHintMessage; }
    public void setHintMessage(String msg) { mHintMessage = msg; }
    public String getFailHintMessage(Context context) { return mFailHintMessage; }
    public void setFailHintMessage(String msg) { mFailHintMessage = msg; }
    public String getFailMessage(Context context) { return mFailMessage; }
    public void setFailMessage(String msg) { mFailMessage = msg; }
    public String getSuccessMessage(Context context) { return mSuccessMessage; }
    public void setSuccessMessage(String msg) { mSuccessMessage = msg; }
    public String getBiometricMessage() { return mBiometricMessage; }
    public void setBiometricMessage(String msg) { mBiometricMessage = msg; }
    public String getBiometricSubMessage() { return mBiometricSubMessage; }
    public void setBiometricSubMessage(String msg) { mBiometricSubMessage = msg; }
    public String getBiometricDescription() { return mBiometricDescription; }
    public void setBiometricDescription(String msg) { mBiometricDescription = msg; }
    public String getBiometricCancel() { return mBiometricCancel; }
    public void setBiometricCancel(String msg) { mBiometricCancel = msg; }
    public boolean isPostDelayedSuccessStatus() { return mPostDelayedSuccessStatus; }
    public void setPostDelayedSuccessStatus(boolean delayed) { mPostDelayedSuccessStatus = delayed; }
    public long getPostDelayMillis() { return mPostDelayMillis; }
    public void setPostDelayMillis(long millis) { mPostDelayMillis = millis; }
    public boolean isShowErrorIcon() { return mShowErrorIcon; }
    public void setShowErrorIcon(boolean show) { mShowErrorIcon = show; }
    public boolean isUseAniGIF() { return mUseAniGIF; }
    public void setUseAniGIF(boolean use) { mUseAniGIF = use; }
}
