package com.priretec.onepass.oms.api;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.oms.asm.api.dialog.ui.pin.NewPinCustomView;

/**
 * PIN screen settings (layouts, images, messages, rules) read by the PIN screen. The app sets none;
 * the PIN screen sets its check, uncheck and error images and the verify count.
 */
public class OMSPinDesign {

    public enum AnimationType { NONE, UP_DOWN, DOWN_UP }

    /**
     * One instance per process, created on first getInstance under the class lock.
     */
    private static OMSPinDesign mInstance;

    private boolean mEnableCustomView = false;
    private NewPinCustomView mRegCustomView;
    private NewPinCustomView mAuthCustomView;
    private int mRegistPinView;
    private int mAuthPinView;
    /**
     * Defaults: no animation, a PIN of at most 6 digits and 5 verify attempts.
     */
    private AnimationType mAnimationType = AnimationType.NONE;
    private int mPinMaxLength = 6;
    /**
     * Changed only through setVerifyCount; the PIN screen sets it.
     */
    private int mVerifyCount = 5;
    private int mShowErrorMsgType = 0;
    private int mStandbyTimer = 0;
    private Bundle mMTKParams;
    private int[] mCloseImage;
    private int mPinCheckImage;
    private int mPinUncheckImage;
    private int mPinFailImage;
    private int mErrorIconImage;
    /**
     * Rule flags default to true and the sequence, repeat and reuse lengths default to 0.
     */
    private boolean mPreventCapture = true;
    private boolean mCancelFinish = true;
    private boolean mPinConfFinish = true;
    private boolean mUseSamePin = true;
    private boolean mUseConsecutivePin = true;
    private int mPwSeqLength = 0;
    private int mPwSameLength = 0;
    private int mPinReuseCount = 0;
    private boolean mReArrangeKeypad = false;
    private boolean mPinFailShakeAnimation = false;
    private boolean mShowErrorIcon = false;
    private String mPinInputMsg;
    private String mPinReInputMsg;
    private String mPinFailMsg;
    private String mPinNotSameMsg;
    private String mPinSameMsg;
    private String mPinConsecutiveMsg;
    private String mPinMinSizeMsg;
    private String mPinReuseMsg;
    private String mPinFailMsgCntMsg;

    private OMSPinDesign() {
    }

    public static synchronized OMSPinDesign getInstance() {
        if (mInstance == null) {
            mInstance = new OMSPinDesign();
        }
        return mInstance;
    }

    public boolean isEnableCustomView() { return mEnableCustomView; }
    public NewPinCustomView getRegCustomView() { return mRegCustomView; }
    public NewPinCustomView getAuthCustomView() { return mAuthCustomView; }
    public int getRegistPinView(Context context) { return mRegistPinView; }
    public int getAuthPinView(Context context) { return mAuthPinView; }
    public AnimationType getAnimationType() { return mAnimationType; }
    public int getPinMaxLength() { return mPinMaxLength; }
    public int getVerifyCount() { return mVerifyCount; }
    public void setVerifyCount(int count) { mVerifyCount = count; }
    public int getShowErrorMsgType() { return mShowErrorMsgType; }
    public int getStandbyTimer() { return mStandbyTimer; }
    public Bundle getMTKParams() { return mMTKParams; }
    /**
     * Hands back the stored array itself, so changes made by the caller show in later reads. Null
     * unless set.
     */
    public int[] getCloseImage() { return mCloseImage; }
    public int getPinCheckImage() { return mPinCheckImage; }
    public void setPinCheckImage(int resId) { mPinCheckImage = resId; }
    public int getPinUncheckImage() { return mPinUncheckImage; }
    public void setPinUncheckImage(int resId) { mPinUncheckImage = resId; }
    public int getPinFailImage() { return mPinFailImage; }
    public int getErrorIconImage() { return mErrorIconImage; }
    public void setErrorIconImage(int resId) { mErrorIconImage = resId; }
    public boolean isPreventCapture() { return mPreventCapture; }
    public boolean isCancelFinish() { return mCancelFinish; }
    public boolean isPinConfFinish() { return mPinConfFinish; }
    public boolean isUseSamePin() { return mUseSamePin; }
    public boolean isUseConsecutivePin() { return mUseConsecutivePin; }
    public int getPwSeqLength() { return mPwSeqLength; }
    public int getPwSameLength() { return mPwSameLength; }
    public int getPinReuseCount() { return mPinReuseCount; }
    public boolean isReArrangeKeypad() { return mReArrangeKeypad; }
    public boolean isPinFailShakeAnimation() { return mPinFailShakeAnimation; }
    public boolean isShowErrorIcon() { return mShowErrorIcon; }

    /**
     * The Context argument is not read; each message is null unless set.
     */
    public String getPinInputMsg(Context context) { return mPinInputMsg; }
    public String getPinReInputMsg(Context context) { return mPinReInputMsg; }
    public String getPinFailMsg(Context context) { return mPinFailMsg; }
    public String getPinNotSameMsg(Context context) { return mPinNotSameMsg; }
    public String getPinSameMsg(Context context) { return mPinSameMsg; }
    public String getPinConsecutiveMsg(Context context) { return mPinConsecutiveMsg; }
    public String getPinMinSizeMsg(Context context) { return mPinMinSizeMsg; }
    public String getPinReuseMsg(Context context) { return mPinReuseMsg; }

    /**
     * The failure-count message: the set format with the fail count and the allowed count.
     */
    public String getPinFailMsgCntMsg(int failCount, int allowCount, Context context) {
        // With no format set this returns null without formatting, so callers must handle null.
        if (mPinFailMsgCntMsg == null) {
            return null;
        }
        // The arguments go in the order fail count, allowed count. A format "%d/%d" with 2 and 5
        // gives "2/5", and a specifier that does not fit an int throws IllegalFormatException.
        return String.format(mPinFailMsgCntMsg, failCount, allowCount);
    }
}
