/*
 * Shows a fingerprint prompt dialog, starts identification through the fingerprint SDK's
 * FingerprintManager, and passes the outcome to two callers: the FingerprintAuthenticateListener
 * given to the constructor, and a setOnCloseFingerListener that must be registered through
 * onClickCloseFingerListener before the user can cancel or run out of tries. onCreate picks a
 * layout from the device model, decides whether entry and exit animations run, binds the views,
 * and only then starts identification. The wrapping listener from getFingerPrintListener updates
 * the icon and text for each event. Success goes through mHandler, one second later, to
 * dismissDialog or straight to the caller. The flag mIsAnim decides at every exit whether the
 * popup animates out before the callback fires.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.io.ValidationHelper;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;

import java.util.ArrayList;

public class SPassFingerDialog extends Dialog implements View.OnClickListener {
    private static final String CLASS_NAME = "";
    /**
     * Receives the wrapping listener built in the constructor, which updates the UI before it
     * forwards events to mFingerPrintAuthenticateListener.
     */
    private FingerprintManager mFingerPrint;
    private FingerprintManager.FingerprintAuthenticateListener mAuthenticateListener;
    private FingerprintManager.FingerprintAuthenticateListener mFingerPrintAuthenticateListener;
    private Context mContext;
    private setOnCloseFingerListener mSetOnCloseFingerListener;
    private View mBtnFingerCancel;
    private ImageView mIvFingerView;
    private TextView mTvFingerHelpMsg;
    /**
     * Counts failed attempts so far. onAuthenticationFailed compares it with MAX_COUNT before it
     * increments.
     */
    private int mFingerVerifyCount = 0;
    private final int MAX_COUNT = 5;
    /**
     * These three codes are both the endType values for dismissDialog and the message what values
     * for mHandler.
     */
    private final int DISMISS_CANCEL = 0;
    private final int DISMISS_AUTHENTICATED = 1;
    private final int DISMISS_TRYOVER = 2;

    private AdditionalInfoContext mAdditionalInfoContext;

    /**
     * Set only in onCreate: it becomes true when the animation type is not NONE, and false again
     * when the popup layout is missing. Every exit path checks it to choose between an animated
     * dismissDialog and an immediate callback.
     */
    private boolean mIsAnim = false;
    /**
     * Animation resource ids chosen in setDirectionAnim. They stay 0 if the type is neither
     * UP_DOWN nor DOWN_UP.
     */
    private int mAnimStart;
    private int mAnimEnd;
    private Animation anim;

    /* 팝업 영역 */
    private LinearLayout mLayoutPopup;
    /**
     * Assigned in onCreate from the SpassDesign singleton, so compareModelName and
     * setDirectionAnim depend on onCreate having run first.
     */
    private SpassDesign mSpassDesign = null;

    public SPassFingerDialog(Context context, FingerprintManager fingerPrint,
                             FingerprintManager.FingerprintAuthenticateListener fingerPrintAuthenticateListener, int theme, AdditionalInfoContext additionalInfoContext) {
        super(context, theme);
        OnePassLogger.d("", "", RegisterIn.B_2(""));
        mContext = context;
        mFingerPrint = fingerPrint;
        mFingerPrintAuthenticateListener = fingerPrintAuthenticateListener;
        // The wrapper is built here, but its callbacks use views that exist only after onCreate
        // has run findViewById.
        mAuthenticateListener = getFingerPrintListener();
        mAdditionalInfoContext = additionalInfoContext;
        OnePassLogger.d("", "", ValidationHelper.B(""));
    }

    /**
     * Returns true when Build.MODEL contains any entry of the on-screen list. Entries are
     * substring matches, not equality checks. A null additional-info context gives false.
     */
    private boolean compareModelName() {
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        if (mAdditionalInfoContext != null) {
            final String[] list = mAdditionalInfoContext.getOnScreen();

            OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B("") + Build.MODEL);
            // A non-null list from the context is used on its own; the design-level list is not
            // checked in that case.
            if (list != null) {
                for (final String item : list) {
                    OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B("") + item);
                    if (Build.MODEL.contains(item)) {
                        OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B(""));
                        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
                        return true;
                    }
                }
            } else {
                OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
                // Fallback when the context has no list: it appends fixed entries to the list
                // returned by the SpassDesign singleton and then scans that list the same way.
                ArrayList<String> list2 = mSpassDesign.getOnUIModelList();
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));
                list2.add(RegisterIn.B_2(""));
                list2.add(ValidationHelper.B(""));

                for (String item : list2) {
                    OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B("") + item);
                    if (Build.MODEL.contains(item)) {
                        OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B(""));
                        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
                        return true;
                    }
                }
            }
        } else {
            OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
            return false;
        }

        // Reached when neither list contained a matching entry.
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        return false;
    }

    /**
     * Builds the listener passed to startIdentify. Each callback updates the dialog first and then
     * decides whether to forward the event, close the dialog or count a retry.
     */
    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        return new FingerprintManager.FingerprintAuthenticateListener() {
            @Override
            public void onAuthenticationError(int i, CharSequence charSequence) {
                OnePassLogger.d("", DisplayPNGCharacteristicsDescriptor.B_2(""), ByteCodec.B(""));
                OnePassLogger.i("", DisplayPNGCharacteristicsDescriptor.B_2(""),
                        ByteCodec.B("") + i + DisplayPNGCharacteristicsDescriptor.B_2("") + charSequence.toString());
                // The cancel button is detached first, so a tap cannot start a second close while
                // the error is being handled.
                mBtnFingerCancel.setOnClickListener(null);
                switch (i) {
                    // Codes 5 and 51 do nothing beyond logging and detaching the cancel button. No
                    // callback reaches the caller for them.
                    case 5:
                    case 51:
                        break;
                    // Codes 7 and 9 end the dialog as try-over: animated with DISMISS_TRYOVER when
                    // mIsAnim is set, otherwise onTryOver right away.
                    case 7:
                    case 9:
                        if (mIsAnim) {
                            dismissDialog(DISMISS_TRYOVER);
                        } else {
                            mSetOnCloseFingerListener.onTryOver();
                        }
                        break;
                    // Any other code shows the message text with the failure image and is
                    // forwarded unchanged to the caller's listener.
                    default:
                        String errorMsg = charSequence.toString();
                        setFingerImage(false, errorMsg);
                        mFingerPrintAuthenticateListener.onAuthenticationError(i, charSequence);
                        break;
                }
                OnePassLogger.d("", ByteCodec.B(""), DisplayPNGCharacteristicsDescriptor.B_2(""));
            }

            // With MAX_COUNT = 5 and a starting count of 0, failures one to five each raise the
            // count, from 0 up to 5, and post a delayed DISMISS_CANCEL message. mHandler takes no
            // action for that message. The sixth failure finds 5 < 5 false, detaches the cancel
            // button and forwards onAuthenticationFailed.
            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d("", DisplayPNGCharacteristicsDescriptor.B_2(""), ByteCodec.B(""));
                String errorMsg = DisplayPNGCharacteristicsDescriptor.B_2("");
                setFingerImage(false, errorMsg);
                OnePassLogger.i("", ByteCodec.B(""), DisplayPNGCharacteristicsDescriptor.B_2("") + mFingerVerifyCount);
                if (mFingerVerifyCount < MAX_COUNT) {
                    mHandler.sendEmptyMessageDelayed(DISMISS_CANCEL, 1000);
                    mFingerVerifyCount++;
                } else {
                    mBtnFingerCancel.setOnClickListener(null);
                    mFingerPrintAuthenticateListener.onAuthenticationFailed();
                }
                OnePassLogger.d("", ByteCodec.B(""), DisplayPNGCharacteristicsDescriptor.B_2(""));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence charSequence) {
                OnePassLogger.d("", ByteCodec.B(""), DisplayPNGCharacteristicsDescriptor.B_2(""));
                OnePassLogger.i("", ByteCodec.B(""),
                        DisplayPNGCharacteristicsDescriptor.B_2("") + helpMsgId + ByteCodec.B("") + charSequence.toString());
                String errorMsg = charSequence.toString();
                setFingerImage(false, errorMsg);
                mFingerPrintAuthenticateListener.onAuthenticationHelp(helpMsgId, charSequence);
                OnePassLogger.d("", DisplayPNGCharacteristicsDescriptor.B_2(""), ByteCodec.B(""));
            }

            // On success the result is shown for one second before anything closes. The
            // DISMISS_AUTHENTICATED message then either animates out or calls the caller's success
            // callback directly.
            @Override
            public void onAuthenticationSucceeded() {
                OnePassLogger.d("", ByteCodec.B(""), DisplayPNGCharacteristicsDescriptor.B_2(""));
                mBtnFingerCancel.setOnClickListener(null);
                String errorMsg = ByteCodec.B("");
                setFingerImage(true, errorMsg);
                mHandler.sendEmptyMessageDelayed(DISMISS_AUTHENTICATED, 1000);
                OnePassLogger.d("", DisplayPNGCharacteristicsDescriptor.B_2(""), ByteCodec.B(""));
            }

        };
    }

    /**
     * set finger guide text
     */
    public void setFingerGuideText(CharSequence msg) {
        // Requires onCreate to have bound mTvFingerHelpMsg; before that this would dereference
        // null.
        mTvFingerHelpMsg.setText(msg);
    }

    /**
     * Chooses the entry and exit animation resources for the current animation type. onCreate
     * calls it only when the type is not NONE.
     */
    private void setDirectionAnim() {
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));

        if (mSpassDesign.getSpassAnimationType() == SpassDesign.AnimationType.UP_DOWN) {
            mAnimStart = getResourceId(RegisterIn.B_2(""), ValidationHelper.B(""));
            mAnimEnd = getResourceId(RegisterIn.B_2(""), ValidationHelper.B(""));
        } else if (mSpassDesign.getSpassAnimationType() == SpassDesign.AnimationType.DOWN_UP) {
            mAnimStart = getResourceId(RegisterIn.B_2(""), ValidationHelper.B(""));
            mAnimEnd = getResourceId(RegisterIn.B_2(""), ValidationHelper.B(""));
        }
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    /**
     * @param endType (0 - canceled, 1 - authenticate success, 2 - tryCount over)
     */
    public void dismissDialog(final int endType) {
        // Plays the exit animation on the popup. The dialog closes, and the callback chosen by
        // endType fires, only in onAnimationEnd. Any endType other than 0, 1 or 2 closes the
        // dialog with no callback.
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B("") + endType);
        // mAnimEnd must have been set by setDirectionAnim. Every caller in this class reaches this
        // method only when mIsAnim is true, and that is when it was set.
        anim = AnimationUtils.loadAnimation(mContext, mAnimEnd);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // 애니메이션이 끝난 후
            @Override
            public void onAnimationEnd(Animation arg0) {
                OnePassLogger.d("", CustomChallengeContext.B(""), RandomKeyGenerator.B(""));
                // Guards against an end notification for an animation that has not actually
                // finished; in that case nothing is dismissed.
                if (arg0 != null && !arg0.hasEnded()) {
                    OnePassLogger.i("", CustomChallengeContext.B(""), RandomKeyGenerator.B(""));
                } else {
                    // The dialog is dismissed and the animation cleared before the callback, so
                    // the caller sees the dialog already closed.
                    dismiss();
                    mLayoutPopup.clearAnimation();

                    switch (endType) {
                        case DISMISS_CANCEL:
                            mSetOnCloseFingerListener.onClickClose();
                            break;
                        case DISMISS_AUTHENTICATED:
                            mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
                            break;
                        case DISMISS_TRYOVER:
                            mSetOnCloseFingerListener.onTryOver();
                            break;
                    }
                }
                OnePassLogger.d("", CustomChallengeContext.B(""), RandomKeyGenerator.B(""));
            }
        });
        mLayoutPopup.startAnimation(anim);
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    /**
     * Order matters here: the design singleton must be set before compareModelName, the layout
     * before findViewById, and the views bound before startIdentify, because identification
     * callbacks write to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // With a dim amount of 0.0, FLAG_DIM_BEHIND leaves the content behind the dialog visually
        // unchanged.
        lpWindow.dimAmount = 0.0f;
        getWindow().setAttributes(lpWindow);
        mSpassDesign = SpassDesign.getInstance();

        /* 핸드폰 백키 누를경우 */
        setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mIsAnim) {
                            dismissDialog(DISMISS_CANCEL);
                        } else {
                            mSetOnCloseFingerListener.onClickClose();
                        }
                        return true;
                }
                return false;
            }
        });

        OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B("") + OPUIDesign.getInstance().getLightStatusBar());
        // Makes status bar icons dark when the shared UI design asks for a light status bar.
        if (OPUIDesign.getInstance().getLightStatusBar()) {
            /* 아래 코드가 밝은 색상의 StatusBar (검정색 아이콘, 글씨) */
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // A matching model gets its own layout. It also sets the singleton's animation type to
        // NONE, which disables animation for this and later dialogs that read the same SpassDesign
        // instance.
        if (compareModelName()) {
            setContentView(getResourceId(RegisterIn.B_2(""), ValidationHelper.B("")));
            mSpassDesign.setSpassAnimationType(SpassDesign.AnimationType.NONE);
            mIsAnim = false;
        } else {
            setContentView(getResourceId(RegisterIn.B_2(""), ValidationHelper.B("")));
        }

        //Set Animation
        if (mSpassDesign.getSpassAnimationType() != SpassDesign.AnimationType.NONE) {
            mIsAnim = true;
            setDirectionAnim();
        }

        mLayoutPopup = (LinearLayout) findViewById(getResourceId(RegisterIn.B_2(""), ValidationHelper.B("")));
        // Without the popup layout there is nothing to animate, so every exit falls back to direct
        // callbacks.
        if (mLayoutPopup == null) {
            mIsAnim = false;
        }

        if (mIsAnim) {
            anim = AnimationUtils.loadAnimation(mContext, mAnimStart);
            mLayoutPopup.startAnimation(anim);
        }

        mBtnFingerCancel = findViewById(getResourceId(RegisterIn.B_2(""), ValidationHelper.B("")));
        mIvFingerView = (ImageView) findViewById(getResourceId(RegisterIn.B_2(""), ValidationHelper.B("")));
        mTvFingerHelpMsg = (TextView) findViewById(getResourceId(RegisterIn.B_2(""), ValidationHelper.B("")));


        mBtnFingerCancel.setOnClickListener(this);
        // Identification starts here, with the wrapping listener rather than the caller's, so
        // every result passes through this dialog's UI handling first.
        mFingerPrint.startIdentify(null,  mAuthenticateListener);

        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    @Override
    public void show() {
        super.show();
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    /**
     * Looks up a resource by name at runtime in the app's package. Android returns 0 when no
     * resource matches. The arguments are type first and name second, the reverse of
     * getIdentifier.
     */
    public int getResourceId(String mType, String mResoucrceName) {
        return mContext.getResources().getIdentifier(mResoucrceName, mType, mContext.getPackageName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the view whose id resolves to the cancel resource reacts. Detaching its listener
        // first makes a second tap during the exit animation do nothing.
        if (id == getResourceId(RegisterIn.B_2(""), ValidationHelper.B(""))) {
            mBtnFingerCancel.setOnClickListener(null);
            if (mIsAnim) {
                dismissDialog(DISMISS_CANCEL);
            } else {
                mSetOnCloseFingerListener.onClickClose();
            }
        }
    }

    /**
     * 지문 이미지 & 텍스트 변경
     *
     * @param isSuccess (true - 지문 성공, false - 지문 실패)
     * @param text (결과 텍스트)
     */
    public void setFingerImage(boolean isSuccess, String text) {
        // Switches the fingerprint image, text and text colour between the success and failure
        // styles. Color.parseColor throws IllegalArgumentException if the colour string cannot be
        // parsed.
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B("") + isSuccess);
        OnePassLogger.i("", RegisterIn.B_2(""), ValidationHelper.B("") + text);
        if (isSuccess) {
            mIvFingerView.setImageResource(getResourceId(RegisterIn.B_2(""), ValidationHelper.B("")));
            mTvFingerHelpMsg.setText(text);
            mTvFingerHelpMsg.setTextColor(Color.parseColor(RegisterIn.B_2("")));
        } else {
            mIvFingerView.setImageResource(getResourceId(ValidationHelper.B(""), RegisterIn.B_2("")));
            mTvFingerHelpMsg.setText(text);
            mTvFingerHelpMsg.setTextColor(Color.parseColor(ValidationHelper.B("")));
        }
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    /**
     * setOnCloseFingerListener
     */
    public void onClickCloseFingerListener(setOnCloseFingerListener callBack) {
        // Stores the close callback. Cancel, back and try-over paths call it without a null check,
        // so it must be set before the dialog is shown.
        mSetOnCloseFingerListener = callBack;
    }

    /**
     * Gives the same cancel behaviour as the button, for callers that hold a View.
     */
    public void onClickCancel(final View view) {
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        if (mIsAnim) {
            dismissDialog(DISMISS_CANCEL);
        } else {
            mSetOnCloseFingerListener.onClickClose();
        }
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    @Override
    public void onBackPressed() {
        // The superclass handler runs first, then the same cancel path as the back key listener.
        super.onBackPressed();
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
        if (mIsAnim) {
            dismissDialog(DISMISS_CANCEL);
        } else {
            mSetOnCloseFingerListener.onClickClose();
        }
        OnePassLogger.d("", RegisterIn.B_2(""), ValidationHelper.B(""));
    }

    /**
     * Delivers the delayed messages posted from the authentication callbacks. DISMISS_CANCEL and
     * unknown values are ignored. Only DISMISS_AUTHENTICATED closes the dialog, either through the
     * exit animation or by calling onAuthenticationSucceeded directly.
     */
    private OPHandler mHandler = new OPHandler() {
        @Override
        public void handleMessage(final Message msg) {
            OnePassLogger.d("", SignResponse.B(""), AuthenticateOut.B_2(""));
            switch (msg.what) {
                case DISMISS_CANCEL:
                    break;
                case DISMISS_AUTHENTICATED:
                    if (mIsAnim) {
                        dismissDialog(DISMISS_AUTHENTICATED);
                    } else {
                        mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
                    }
                    break;
                default:
                    break;
            }
            OnePassLogger.d("", SignResponse.B(""), AuthenticateOut.B_2(""));
        }
    };

    /**
     * Callback for ends that the caller's fingerprint listener does not report: onClickClose for
     * cancel, back key and cancel button, and onTryOver for error codes 7 and 9.
     */
    public interface setOnCloseFingerListener {
        void onClickClose();
        void onTryOver();
    }
}
