package com.priretec.onepass.oms.api;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.oms.asm.api.dialog.ui.pin.NewPinCustomView;

/**
 * PIN screen settings set by the app (layouts, images, messages, rules); read by the PIN screen.
 */
public class OMSPinDesign {

    public enum AnimationType { NONE, UP_DOWN, DOWN_UP }

    private static OMSPinDesign mInstance;

    private boolean mEnableCustomView = false;
    private NewPinCustomView mRegCustomView;
    private NewPinCustomView mAuthCustomView;
    private int mRegistPinView;
    private int mAuthPinView;
    private AnimationType mAnimationType = AnimationType.NONE;
    private int mPinMaxLength = 6;
    private int mVerifyCount = 5;
    private int mShowErrorMsgType = 0;
    private int mStandbyTimer = 0;
    private Bundle mMTKParams;
    private int[] mCloseImage;
    private int mPinCheckImage;
    private int mPinUncheckImage;
    private int mPinFailImage;
    private int mErrorIconImage;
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
    public void setEnableCustomView(boolean enable) { mEnableCustomView = enable; }
    public NewPinCustomView getRegCustomView() { return mRegCustomView; }
    public void setRegCustomView(NewPinCustomView view) { mRegCustomView = view; }
    public NewPinCustomView getAuthCustomView() { return mAuthCustomView; }
    public void setAuthCustomView(NewPinCustomView view) { mAuthCustomView = view; }
    public int getRegistPinView(Context context) { return mRegistPinView; }
    public void setRegistPinView(int layoutId) { mRegistPinView = layoutId; }
    public int getAuthPinView(Context context) { return mAuthPinView; }
    public void setAuthPinView(int layoutId) { mAuthPinView = layoutId; }
    public AnimationType getAnimationType() { return mAnimationType; }
    public void setAnimationType(AnimationType type) { mAnimationType = type; }
    public int getPinMaxLength() { return mPinMaxLength; }
    public void setPinMaxLength(int length) { mPinMaxLength = length; }
    public int getVerifyCount() { return mVerifyCount; }
    public void setVerifyCount(int count) { mVerifyCount = count; }
    public int getShowErrorMsgType() { return mShowErrorMsgType; }
    public void setShowErrorMsgType(int type) { mShowErrorMsgType = type; }
    public int getStandbyTimer() { return mStandbyTimer; }
    public void setStandbyTimer(int seconds) { mStandbyTimer = seconds; }
    public Bundle getMTKParams() { return mMTKParams; }
    public void setMTKParams(Bundle params) { mMTKParams = params; }
    public int[] getCloseImage() { return mCloseImage; }
    public void setCloseImage(int[] images) { mCloseImage = images; }
    public int getPinCheckImage() { return mPinCheckImage; }
    public void setPinCheckImage(int resId) { mPinCheckImage = resId; }
    public int getPinUncheckImage() { return mPinUncheckImage; }
    public void setPinUncheckImage(int resId) { mPinUncheckImage = resId; }
    public int getPinFailImage() { return mPinFailImage; }
    public void setPinFailImage(int resId) { mPinFailImage = resId; }
    public int getErrorIconImage() { return mErrorIconImage; }
    public void setErrorIconImage(int resId) { mErrorIconImage = resId; }
    public boolean isPreventCapture() { return mPreventCapture; }
    public void setPreventCapture(boolean prevent) { mPreventCapture = prevent; }
    public boolean isCancelFinish() { return mCancelFinish; }
    public void setCancelFinish(boolean finish) { mCancelFinish = finish; }
    public boolean isPinConfFinish() { return mPinConfFinish; }
    public void setPinConfFinish(boolean finish) { mPinConfFinish = finish; }
    public boolean isUseSamePin() { return mUseSamePin; }
    public void setUseSamePin(boolean use) { mUseSamePin = use; }
    public boolean isUseConsecutivePin() { return mUseConsecutivePin; }
    public void setUseConsecutivePin(boolean use) { mUseConsecutivePin = use; }
    public int getPwSeqLength() { return mPwSeqLength; }
    public void setPwSeqLength(int length) { mPwSeqLength = length; }
    public int getPwSameLength() { return mPwSameLength; }
    public void setPwSameLength(int length) { mPwSameLength = length; }
    public int getPinReuseCount() { return mPinReuseCount; }
    public void setPinReuseCount(int count) { mPinReuseCount = count; }
    public boolean isReArrangeKeypad() { return mReArrangeKeypad; }
    public void setReArrangeKeypad(boolean reArrange) { mReArrangeKeypad = reArrange; }
    public boolean isPinFailShakeAnimation() { return mPinFailShakeAnimation; }
    public void setPinFailShakeAnimation(boolean shake) { mPinFailShakeAnimation = shake; }
    public boolean isShowErrorIcon() { return mShowErrorIcon; }
    public void setShowErrorIcon(boolean show) { mShowErrorIcon = show; }

    public String getPinInputMsg(Context context) { return mPinInputMsg; }
    public void setPinInputMsg(String msg) { mPinInputMsg = msg; }
    public String getPinReInputMsg(Context context) { return mPinReInputMsg; }
    public void setPinReInputMsg(String msg) { mPinReInputMsg = msg; }
    public String getPinFailMsg(Context context) { return mPinFailMsg; }
    public void setPinFailMsg(String msg) { mPinFailMsg = msg; }
    public String getPinNotSameMsg(Context context) { return mPinNotSameMsg; }
    public void setPinNotSameMsg(String msg) { mPinNotSameMsg = msg; }
    public String getPinSameMsg(Context context) { return mPinSameMsg; }
    public void setPinSameMsg(String msg) { mPinSameMsg = msg; }
    public String getPinConsecutiveMsg(Context context) { return mPinConsecutiveMsg; }
    public void setPinConsecutiveMsg(String msg) { mPinConsecutiveMsg = msg; }
    public String getPinMinSizeMsg(Context context) { return mPinMinSizeMsg; }
    public void setPinMinSizeMsg(String msg) { mPinMinSizeMsg = msg; }
    public String getPinReuseMsg(Context context) { return mPinReuseMsg; }
    public void setPinReuseMsg(String msg) { mPinReuseMsg = msg; }

    /**
     * The failure-count message: the set format with the fail count and the allowed count.
     */
    public String getPinFailMsgCntMsg(int failCount, int allowCount, Context context) {
        if (mPinFailMsgCntMsg == null) {
            return null;
        }
        return String.format(mPinFailMsgCntMsg, failCount, allowCount);
    }

    public void setPinFailMsgCntMsg(String format) { mPinFailMsgCntMsg = format; }
}
