/*
 * Collects a PIN through a secure on-screen keypad and turns it into a wrap key for registration
 * or verification, then returns the outcome to a ResultReceiver. process(Intent) reads the AAID,
 * the extra-info bundle and the mode, then builds or reuses the layout through initView. The
 * keypad callbacks input(), done() and cancel() move the digit indicators and pass the encrypted
 * entry to checkPinCode. checkPinCode files the entry in the slot chosen by onClickIndex and
 * answers through onSuccess or onFailure. onSuccess asks for a confirmation entry, derives and
 * checks keys, or counts failures; each finish path goes through doFinish, which mIsFinished
 * limits to one run, and then through _doFinish.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.history.OPHistoryManager;
import com.priretec.onepass.common.listener.IOPAuthnrCancelCallback;
import com.priretec.onepass.common.listener.IOPAuthnrErrorListener;
import com.priretec.onepass.common.listener.IOPAuthnrStatusListener;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.api.OMSPinDesign;
import com.priretec.onepass.oms.api.OMSPinManager;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.oms.asm.utility.ASMCheckUtility;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.asm.storage.ConfigReader;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.priretec.onepass.oms.listener.OPPinValidateCallback;
import com.priretec.onepass.oms.io.ValidationHelper;
import com.priretec.onepass.oms.auth.AuthChange;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;
import com.quarira.transkey.la_2;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own keypad listener and its own OPPinValidateCallback. checkPinCode receives this as
 * the callback and also passes this to an external PIN validator, so both the format checks and
 * any outside validation report back through onSuccess and onFailure below.
 */
public class NewPinCustomView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener,
        ITransKeyActionListener, ITransKeyActionListenerEx, OPPinValidateCallback, IOPAuthnrCancelCallback {

    /**
     * Message code that the standby TimerTask posts to mNewPinHandler; the handler turns it into
     * doCancel on the handler's thread instead of on the Timer thread.
     */
    private static final int PIN_CANCEL_TIMER = 2;
    private final String CLASS_NAME = "";
    /**
     * Message code that input() posts once the last digit is typed and the design finishes entry
     * automatically; mNewPinHandler answers it with m_tkMngr.done(), which leads to done(Intent).
     */
    private final int LAST_PIN_CODE = 1;
    /**
     * Compared with the app ID from mAddInfo in onSuccess to choose the certificate-PIN path,
     * which stores an encrypted SR and a hash instead of a passcode.
     */
    private final String PRIVATE_CERTIFICATE_PIN_AAID = "";
    /**
     * Passed to sendPinEvent(String) by pinErrorMsg when an inline error is hidden; it is the last
     * message tested there, so its code is chosen only when none of the design messages matched
     * first.
     */
    private final String HIDE_EVENT_MSG = "";

    /**
     * Set through setBaseContext by the constructors and cleared by release(); getString,
     * getResourceId and getApplicationContext all dereference it, so they need it set.
     */
    private Context mContext;

    public static final String BIO_DATA = "";
    public static final String ENC_DATA = "";
    public static final String ENC_SR = "";
    public static final String SR = "";
    public static final String HASH_DATA = "";
    /**
     * AAID bytes read from the intent in process() and handed to the wrap-key helpers.
     */
    private byte[] mAaid;

    private ViewGroup mImgEditContainer;
    private EditText mMainEditText;
    private ViewGroup mScrollView;
    private View mLayoutPinContainer;
    /**
     * Holds the most recent entry or exit animation, loaded from mAnimStart or mAnimEnd.
     */
    private Animation mAnim;
    /**
     * Animation resource IDs chosen by setAnimation; they stay 0 unless the design's animation
     * type is DOWN_UP or UP_DOWN.
     */
    private int mAnimStart;
    private int mAnimEnd;

    private ImageView mIvErrorIcon;

    /**
     * MODE_REGIST takes a PIN and a confirmation entry and MODE_AUTH takes one entry. process()
     * uses MODE_CHANGE when the intent carries no req extra, which getIntExtra then reports as -1.
     */
    private final int MODE_REGIST = 1;
    private final int MODE_AUTH = 2;
    private final int MODE_CHANGE = 100;
    /**
     * One indicator view per PIN digit. Its tag holds Boolean true while that digit is filled, and
     * done() reads the tags to check that the whole PIN was typed.
     */
    private View mPinItems[] = null;
    private TextView mTxMtkHelp;
    private TextView mTxMtkWongCount;
    private ViewGroup inputDataLayout;
    /**
     * Per-entry results from the keypad: cipher text, secure key and plain length for entries 0, 1
     * and 2. checkPinCode fills them according to onClickIndex, and getPlainData in onSuccess and
     * onClick read them back.
     */
    private String re_chpherText = "";
    private String re_chpherText2 = "";
    private String re_chpherText3 = "";
    private byte[] re_secureKey;
    private byte[] re_secureKey2;
    private byte[] re_secureKey3;
    private int re_dataLength;
    private int re_dataLength2;
    private int re_dataLength3;
    /**
     * Which entry is being typed: 0 for the first PIN and 1 for the registration confirmation.
     * Mismatches and local failures set it back to 0, so the user starts over.
     */
    private int onClickIndex = 0;
    /**
     * mIsViewCtrlKeypad records that the keypad is on screen. mCalledCtrlKeypad records that
     * showTransKeyPad already ran since the last clear, so a later touch only makes the keypad
     * layout visible again instead of showing the keypad anew.
     */
    private boolean mIsViewCtrlKeypad = false;
    private boolean mCalledCtrlKeypad = false;
    /**
     * Keypad controller, created in initTransKeyPad and set to null by release(). cancel,
     * onConfigurationChanged and the LAST_PIN_CODE handler use it directly, while enableViews and
     * the clear helpers check it for null first.
     */
    private TransKeyCtrl m_tkMngr = null;
    /**
     * Stays 6 until initData copies the design's maximum length; it sizes mPinItems and sets the
     * keypad's input limit.
     */
    private int mPinMaxLength = 6;

    /**
     * Current mode. The constructors call initView(getMode()) while this still holds the int
     * default 0, so the registration layout is inflated first, and process() rebuilds the view
     * when the requested mode differs.
     */
    private int current_Request;
    /**
     * Number of digits filled so far. The last filled indicator is mPinItems[mInputCount - 1], so
     * checkPin runs after an increment and unCheckPin(false) runs before a decrement.
     */
    private int mInputCount = 0;
    /**
     * Failures counted on the device when they are not reported to the server; onAuthFail compares
     * it with the design's verify count, and sendPinEvent reports it with the fail event.
     */
    private int mLocalFailCnt = 0;

    /**
     * Extra-info bundle from the intent; it supplies the app ID, the PBKDF2 salt and the keys used
     * for the passcode history.
     */
    private Bundle mAddInfo;

    /**
     * Set only on the certificate-PIN paths; onSuccess checks it for null before calling getKey.
     */
    private PinUtil mPinUtil = null;

    /**
     * Created in process(); speakText uses this field and mManager, so it depends on process()
     * having run.
     */
    private TextToSpeech mTts;

    private AccessibilityManager mManager;

    /**
     * When null, _doFinish notifies the status listener and returns without sending any result.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * Set as soon as doFinish begins, so a second finish request, a late keypad show or a detach
     * after finishing does nothing; process() clears it for a new request.
     */
    boolean mIsFinished = false;
    /**
     * True while an inline error is on screen; during the first registration entry the next key
     * press uses it to restore the input prompt.
     */
    boolean mIsShowError = false;
    /**
     * Stored by hideWongCount so that pinErrorMsg knows whether to put the input prompt back after
     * it hides the error.
     */
    boolean mIsShowInputMsg = false;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Stops done() from handling the same completion twice; showTransKeyPad, initData and the
     * first key press of an entry reset it.
     */
    private boolean mIsDone = false;

    /**
     * Posts pinErrorMsg with a delay; hideWongCount removes any pending post first, so only one
     * hide runs.
     */
    private OPHandler handler = new OPHandler();

    /**
     * Runs 1600 ms after an inline error is shown. It hides the error text and icon, restores and
     * speaks the input prompt if asked to, reports the hide event, empties the indicators and
     * restarts the keypad through clearKeyPad().
     */
    private Runnable pinErrorMsg = new Runnable() {
        @Override
        public void run() {
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

            if (mTxMtkWongCount != null)
                mTxMtkWongCount.setVisibility(View.INVISIBLE);
            showErrorIcon(false);

            if (mIsShowInputMsg) {
                setHelpMessage(mPinDesign.getPinInputMsg(mContext));
                speakText(mPinDesign.getPinInputMsg(mContext));
            }
            sendPinEvent(HIDE_EVENT_MSG);
            mIsShowError = false;
            unCheckPin(true);

            clearKeyPad();

            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

        }
    };
    /**
     * Design settings object, assigned from OMSPinDesign.getInstance() in initData; everything
     * that reads messages, images or limits needs initData to have run first.
     */
    private OMSPinDesign mPinDesign = null;

    /**
     * Each constructor stores the context before initView, because initView resolves resources and
     * inflates layouts through mContext.
     */
    public NewPinCustomView(Context context) {
        super(context);
        OnePassLogger.i(CLASS_NAME, "", AuthChange.unscramble("") + context.toString());
        setBaseContext(context);
        initView(getMode());
    }

    public NewPinCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        OnePassLogger.i(CLASS_NAME, "", TokenInfoReader.xorDecode("") + context.toString());
        setBaseContext(context);
        initView(getMode());
    }

    public NewPinCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OnePassLogger.i(CLASS_NAME, "", AuthChange.unscramble("") + context.toString());
        setBaseContext(context);
        initView(getMode());
    }

    /**
     * Tears the view down and delivers the result. The keypad is cleared with clearKeyPad(false)
     * and the counters reset before release() nulls m_tkMngr and the context, so the clearing
     * still reaches the controller and the keypad is not reopened. The status listener learns of
     * the finish even when no ResultReceiver is set; otherwise params travel nested in a bundle
     * under the DIALOG_RESULT code.
     */
    private void _doFinish(Bundle params) {

        enableViews(false);

        stopPinCancelTimer();

        initViewData();
        clearKeyPad(false);

        initData(getMode());

        release();

        if (mStatusListener != null) {
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            mStatusListener.onAuthnrFinish(this, 4, null);
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        }

        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            return;
        }

        sendPinEvent(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        Bundle bundle = new Bundle();
        bundle.putBundle("", params);
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, bundle);

    }

    /**
     * Reads the stored record for the app ID, decrypts the SR with PinUtil and then uses that SR
     * to decrypt the stored hash. The returned bundle holds the SR, the decrypted hash and the
     * still-encrypted hash, which onSuccess uses to check the PIN and to derive the wrap key.
     */
    private Bundle authCertificatePin() {
        PinDBHelper dbHelper = new PinDBHelper(getApplicationContext());
        PinDBData data = dbHelper.getData(mAddInfo.getString(""));

        mPinUtil = PinUtil.getInstance(getApplicationContext());
        byte[] sr = mPinUtil.decryptSR("", data.getEncSR());
        byte[] hashData = mPinUtil.decryptHash(sr, data.getEncHash());

        Bundle bundle = new Bundle();
        bundle.putByteArray("", sr);
        bundle.putByteArray("", hashData);

        bundle.putByteArray("", data.getEncHash());

        return bundle;
    }

    /**
     * Picks a string resource that names how many digits are filled, for counts 1 through 6. Any
     * other count yields an empty string, so with a longer PIN the 7th digit onward is announced
     * with only the suffix that the callers append.
     */
    private String changeLengthCheckString(int mInputCount) {
        int resId;
        switch (mInputCount) {
            case 1:
                resId = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            case 2:
                resId = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            case 3:
                resId = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            case 4:
                resId = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            case 5:
                resId = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            case 6:
                resId = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            default:
                return "";
        }
        return getString(resId);
    }

    /**
     * Marks the indicator for the digit just typed as filled. For example, with mInputCount
     * already raised to 3, index 2 gets tag true and the checked background.
     */
    private void checkPin() {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        if (mPinItems[mInputCount - 1] != null) {
            mPinItems[mInputCount - 1].setTag(true);
            mPinItems[mInputCount - 1].setBackgroundResource(checkPinResId());
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Receives the keypad's encrypted entry and decides whether it may proceed. The cipher text,
     * secure key and length are saved in the slot for onClickIndex. In MODE_AUTH, and for the
     * confirmation entry in MODE_REGIST, the plain PIN is not examined here and onSuccess is
     * called at once. Otherwise the entry is decrypted, checked against the consecutive-digit,
     * same-digit and reuse rules, and then given to an external validator if one is registered.
     */
    private void checkPinCode(Bundle bundle, int mode, OPPinValidateCallback callback) {
        boolean isPwSuccess = true;
        byte[] realWrapKey;
        byte[] dataBuffer = null;

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        String resultMsg = bundle.getString(AuthChange.unscramble(""));
        bundle.getString(TokenInfoReader.xorDecode(""));
        byte[] secureSource = bundle.getByteArray(AuthChange.unscramble(""));
        int dataLen = bundle.getInt(TokenInfoReader.xorDecode(""), 0);

        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + bundle);
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + mode);
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + onClickIndex);

        // Slots 0 to 2 match onClickIndex; any other index saves nothing.
        if (onClickIndex == 0) {
            re_chpherText = resultMsg;
            re_dataLength = dataLen;
            re_secureKey = secureSource;
        } else if (onClickIndex == 1) {
            re_chpherText2 = resultMsg;
            re_dataLength2 = dataLen;
            re_secureKey2 = secureSource;
        } else if (onClickIndex == 2) {
            re_chpherText3 = resultMsg;
            re_dataLength3 = dataLen;
            re_secureKey3 = secureSource;
        }

        // Authentication checks the PIN only in onSuccess, by decrypting the stored passcode with
        // the derived key.
        if (mode == MODE_AUTH) {
            OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + mode);
            callback.onSuccess(null);
            OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        } else {
            if (mode == MODE_REGIST && onClickIndex != 0) {
                // the confirmation entry is compared later in onSuccess
                OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + mode);
                callback.onSuccess(null);
                OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
            } else {
                TransKeyCipher transKeyCip = null;
                try {
                    transKeyCip = new TransKeyCipher(AuthChange.unscramble(""));
                    transKeyCip.setSecureKey(secureSource);
                    // Sized from the length the keypad reports. The finally block zeroes the
                    // buffer on every exit from the try block, including the early return for a
                    // reused PIN.
                    dataBuffer = new byte[dataLen];
                    String errorMessage;

                    // A failed decryption does not stop the rule checks below, but it leaves
                    // isPwSuccess false, so the entry ends in onFailure; a later rule failure
                    // replaces its message.
                    if (transKeyCip.getDecryptCipherData(resultMsg, dataBuffer)) {
                        errorMessage = "";
                    } else {
                        OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                        isPwSuccess = false;
                        errorMessage = TokenInfoReader.xorDecode("");
                    }

                    // Each rule runs only when the design disallows that pattern, and a true
                    // result from the check lets the PIN pass. When both rules fail, the
                    // same-digit message is the one reported, because it is assigned last.
                    if (!mPinDesign.isUseConsecutivePin()) {
                        if (ASMCheckUtility.checkSeqA(dataBuffer, mPinDesign.getPwSeqLength())) {
                            OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                        } else {
                            OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

                            isPwSuccess = false;
                            errorMessage = mPinDesign.getPinConsecutiveMsg(mContext);
                        }
                    }

                    if (!mPinDesign.isUseSamePin()) {
                        if (ASMCheckUtility.passwd_count_same(dataBuffer, mPinDesign.getPwSameLength())) {
                            OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                        } else {
                            OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

                            isPwSuccess = false;
                            errorMessage = mPinDesign.getPinSameMsg(mContext);
                        }
                    }

                    OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + isPwSuccess);
                    if (isPwSuccess) {
                        // With reuse tracking on, the PIN is turned into a passcode in the same
                        // way that registration stores it and is looked up in the history; a match
                        // ends the entry with the reuse message.
                        if (mPinDesign.getPinReuseCount() > 0) {
                            realWrapKey = getRealWrapKey(mAaid, dataBuffer);

                            byte[] passCode = getRealPassCode(realWrapKey);
                            OPHistoryManager hmgr = new OPHistoryManager(mContext);

                            if (hmgr.isEnableReUsePassCode("", mAddInfo.getString(""), mAddInfo.getString(""),
                                    mAddInfo.getString(AuthChange.unscramble("")), passCode)) {
                                callback.onFailure(mPinDesign.getPinReuseMsg(mContext), null);
                                return;
                            }
                        }

                        // Only the first entry goes to the external validator, which gets this
                        // view as its callback. It receives dataBuffer, which finally zeroes as
                        // soon as onValidate returns, so the validator has to use or copy the
                        // digits during the call.
                        if (OMSPinManager.getPinValidateListener() != null && onClickIndex == 0) {
                            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                            OMSPinManager.getPinValidateListener().onValidate(dataBuffer, this);

                        } else {
                            callback.onSuccess(null);
                        }
                    } else {
                        callback.onFailure(errorMessage, null);
                    }


                } catch (Exception e) {
                    // Any exception, such as a failure in cipher setup, becomes onFailure with the
                    // exception's message, and onFailure then restarts the keypad.
                    OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + e.getMessage());
                    callback.onFailure(e.getMessage(), null);
                } finally {
                    if (dataBuffer != null)
                        Arrays.fill(dataBuffer, (byte) 0);
                }

                OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            }
        }
    }

    /**
     * Sets the spoken description of the indicator row: one resource string for an empty entry,
     * otherwise the count phrase from changeLengthCheckString followed by a second resource
     * string.
     */
    private void checkPinLengthVoice(View view) {
        String msg = "";

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + mInputCount);

        if (mInputCount == 0) {
            msg = getString(getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode("")));
            view.setContentDescription(msg);
        } else {
            if (mInputCount > 0) {
                msg = changeLengthCheckString(mInputCount) + getString(getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode("")));
                view.setContentDescription(msg);
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + msg);
    }

    /**
     * Uses the design's check image when it holds a positive ID, otherwise looks up a default
     * drawable by name; getIdentifier gives 0 when that name is missing.
     */
    private int checkPinResId() {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        if (mPinDesign.getPinCheckImage() > 0) {
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

            return mPinDesign.getPinCheckImage();
        } else {
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            return getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        }
    }

    private void clearKeyPad() {
        clearKeyPad(true);
    }

    /**
     * Empties the keypad buffer and the indicators and clears both keypad flags, so startKeyPad
     * (run when isRestart is true) shows the keypad again instead of only revealing its layout.
     * _doFinish passes false so that the keypad is not reopened while the view closes.
     */
    private void clearKeyPad(boolean isRestart) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        mIsViewCtrlKeypad = false;

        if (m_tkMngr != null)
            m_tkMngr.ClearAllData();

        mInputCount = 0;
        unCheckPin(true);
        mCalledCtrlKeypad = false;

        if (isRestart)
            startKeyPad();

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Does the same reset of keypad data, count and flags as clearKeyPad, but leaves the
     * indicators as they are and does not reopen the keypad.
     */
    private void clearKeyPadData() {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        mIsViewCtrlKeypad = false;
        if (m_tkMngr != null)
            m_tkMngr.ClearAllData();

        mInputCount = 0;
        mCalledCtrlKeypad = false;

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Returns true only when both PINs are non-empty and equal byte for byte. An empty or null
     * side shows a toast and forces false; the Arrays.equals step that follows can only clear the
     * flag, never set it back.
     */
    private boolean comparePinNumber(byte[] pin1, byte[] pin2) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        boolean check = true;
        if (pin1 == null || pin1.length <= 0 || pin2 == null || pin2.length <= 0) {
            OnePassLogger.w(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            Toast.makeText(mContext, getString(getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))),
                    Toast.LENGTH_LONG).show();
            check = false;
        }

        if (!Arrays.equals(pin1, pin2)) {
            OnePassLogger.w(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            check = false;
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        return check;
    }

    /**
     * Finishes with a bundle holding 1 under the result key, the same bundle the close images
     * build. The keypad cancel (when the design finishes on cancel), the standby timer, detaching
     * and onAuthnrCancel all end here.
     */
    private void doCancel() {
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        Bundle bundle = new Bundle();
        bundle.putInt("", 1);
        doFinish(bundle);

    }

    /**
     * Looks up a view by resource type and name instead of by an R constant. A missing name is
     * logged and null is returned. The cast is unchecked, so a view of the wrong class fails only
     * where the result is assigned.
     */
    private <T extends View> T doFindViewById(String typeName, String resName) {
        T view = (T) findViewById(getResourceId(typeName, resName));
        if (view == null) {
            OnePassLogger.e(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + resName);
        }

        return view;
    }

    /**
     * Runs the finish at most once per request, because mIsFinished is set before anything else.
     * With an animation configured, the result is delivered from the exit animation's end
     * callback, so it arrives after the animation and not at once.
     */
    private void doFinish(Bundle params) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        if (mIsFinished) {
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            return;
        }
        mIsFinished = true;

        if (mPinDesign.getAnimationType() != OMSPinDesign.AnimationType.NONE) {
            endAnimation(params);
        } else {
            _doFinish(params);
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Turns touch on the keypad on or off. initView leaves it off and process() turns it on, so
     * the keys respond only once a request has been loaded.
     */
    private void enableViews(final boolean enable) {
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + enable);

        if (m_tkMngr != null)
            m_tkMngr.setOnTouchEnable(enable);
    }

    /**
     * Plays the exit animation chosen by setAnimation on the PIN container and calls _doFinish
     * when it ends.
     */
    private void endAnimation(final Bundle params) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        Context context = mContext;

        if (context == null)
            return;

        mAnim = AnimationUtils.loadAnimation(context, mAnimEnd);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _doFinish(params);
            }
        });

        mLayoutPinContainer.startAnimation(mAnim);

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    private Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    // Builds the launch parameters for the TransKey secure keypad.
    private Intent getIntentParam(int keyboardType, int keyboardMode, String keyboardName, String inputName, int maxLength,
                                  String groupName, int keyboardLanguage, int keyboardArrange) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardType);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardMode);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardName);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + inputName);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + maxLength);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + groupName);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardLanguage);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardArrange);

        Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);
        // The keypad language follows the device locale: two specific language codes map to 0 and
        // 3, and any other language maps to 1.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(TokenInfoReader.xorDecode(""))) {
            intent.putExtra(AuthChange.unscramble(""), 0);
        } else if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(TokenInfoReader.xorDecode(""))) {
            intent.putExtra(AuthChange.unscramble(""), 3);
        } else {
            intent.putExtra(TokenInfoReader.xorDecode(""), 1);
        }
        intent.putExtra(AuthChange.unscramble(""), true);
        intent.putExtra(TokenInfoReader.xorDecode(""), true);
        intent.putExtra(AuthChange.unscramble(""), true);

        // The design's values can replace the extras set before putExtras(getMTKParams()), while
        // the extras set after it win over the design's values.
        if (mPinDesign.getMTKParams() != null)
            intent.putExtras(mPinDesign.getMTKParams());

        intent.putExtra(TokenInfoReader.xorDecode(""), keyboardType);
        intent.putExtra(AuthChange.unscramble(""), keyboardMode);
        intent.putExtra(TokenInfoReader.xorDecode(""), keyboardName);
        intent.putExtra(AuthChange.unscramble(""), false);
        intent.putExtra(TokenInfoReader.xorDecode(""), maxLength);
        intent.putExtra(AuthChange.unscramble(""), groupName);
        intent.putExtra(TokenInfoReader.xorDecode(""), 1);
        intent.putExtra(AuthChange.unscramble(""), new byte[]{});
        intent.putExtra(TokenInfoReader.xorDecode(""), inputName);
        intent.putExtra(AuthChange.unscramble(""), 0);
        intent.putExtra(TokenInfoReader.xorDecode(""), false);
        intent.putExtra(AuthChange.unscramble(""), keyboardArrange);
        intent.putExtra(TokenInfoReader.xorDecode(""), false);
        intent.putExtra(AuthChange.unscramble(""), true);
        intent.putExtra(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        intent.putExtra(TokenInfoReader.xorDecode(""), keyboardLanguage);
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + intent.getExtras().toString());

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        return intent;
    }

    /**
     * Decrypts one stored entry. A failure before the buffer is allocated, for example in cipher
     * setup, returns null. After allocation, the buffer of dataSize bytes is returned even when
     * decryption reports failure, so callers compare whatever it holds.
     */
    private byte[] getPlainData(String cipherText, byte[] secureKey, int dataSize) {
        TransKeyCipher transKeyCip = null;
        byte[] dataBuffer = null;
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        try {
            transKeyCip = new TransKeyCipher(TokenInfoReader.xorDecode(""));
            transKeyCip.setSecureKey(secureKey);
            dataBuffer = new byte[dataSize];
            if (!transKeyCip.getDecryptCipherData(cipherText, dataBuffer)) {
                OnePassLogger.w(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        return dataBuffer;
    }

    /**
     * Encrypts a fixed marker string with the wrap key to form the passcode that registration
     * stores and that the history checks compare. The authentication path later decrypts the
     * stored value and compares it with a marker. Returns null if encryption throws.
     */
    private byte[] getRealPassCode(byte[] wrapKey) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        try {
            return CryptoUtils.encrypt(wrapKey, TokenInfoReader.xorDecode("").getBytes());
        } catch (CodedException e) {
            OnePassLogger.e(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        return null;
    }

    /**
     * Derives the wrap key with PBKDF2 from the PIN and the salt bytes stored in mAddInfo; the
     * AAID argument plays no part in the derivation. Returns null on OPException.
     */
    private byte[] getRealWrapKey(byte[] AAID, byte[] pin) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        try {
            return OPCryptoHelper.pbkdf2(pin, mAddInfo.getByteArray(""));
        } catch (OPException e) {
            OnePassLogger.e(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + e);
        }

        return null;
    }

    /**
     * Puts the device ID bytes in front of the given data and runs PBKDF2 with a fixed salt, which
     * ties the key to this device. For a 16-byte device ID and 6 bytes of input, the 22-byte
     * buffer holds the ID at positions 0 to 15 and the input at 16 to 21.
     */
    private byte[] getRealWrapKeyForSetup(byte[] AAID, byte[] pin) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        try {
            String deviceID = OPDeviceManager.getDeviceID(getApplicationContext());
            byte[] deviceIdArr = deviceID.getBytes();

            byte[] decPinByte = new byte[deviceIdArr.length + pin.length];
            System.arraycopy(deviceIdArr, 0, decPinByte, 0, deviceIdArr.length);
            System.arraycopy(pin, 0, decPinByte, deviceIdArr.length, pin.length);

            return OPCryptoHelper.pbkdf2(decPinByte, AuthChange.unscramble("").getBytes());
        } catch (OPException e) {
            OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + e);
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        return null;
    }

    /**
     * Resolves a resource by name within the host package; getIdentifier returns 0 when no
     * resource has that name, and callers pass that 0 on.
     */
    private int getResourceId(String typeName, String resName) {
        return getResources().getIdentifier(resName, typeName, mContext.getPackageName());
    }

    private String getString(int stringId) {
        return mContext.getString(stringId);
    }

    /**
     * Schedules pinErrorMsg 1600 ms later and cancels any pending run first, so a new error
     * restarts the delay; show decides whether the input prompt returns when the error is hidden.
     */
    private void hideWongCount(boolean show) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        mIsShowInputMsg = show;
        handler.removeCallbacks(pinErrorMsg);
        handler.postDelayed(pinErrorMsg, 1600);
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Resets per-request state and reloads the design. The entry slots, counters and flags go back
     * to their starting values, so a rebuilt view begins again at the first entry.
     */
    private void initData(int request) {
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        OMSPinDesign design = mPinDesign = OMSPinDesign.getInstance();
        current_Request = request;
        mPinMaxLength = design.getPinMaxLength();

        // view control
        mIsViewCtrlKeypad = false;
        mInputCount = 0;
        mCalledCtrlKeypad = false;
        mLocalFailCnt = 0;
        onClickIndex = 0;
        re_chpherText = null;
        re_chpherText2 = null;
        re_chpherText3 = null;
        re_dataLength = 0;
        re_dataLength2 = 0;
        re_dataLength3 = 0;
        mIsDone = false;

        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Creates the keypad controller on the base context and configures it with the intent from
     * getIntentParam (arrangement 20) and the given layout views. It then registers this view for
     * the input, done and cancel callbacks. Exceptions are only logged.
     */
    private void initTransKeyPad(int keyboardType, int keyboardMode, String keyboardName, String inputName, int maxLength,
                                 String groupName, int keyboardLanguage, FrameLayout mKeyBoardLayout, EditText mMainEditText,
                                 HorizontalScrollView mMaskingScrollView, LinearLayout masking_layer_container,
                                 ImageButton mClearCipherData, RelativeLayout TopTransKeyLayout) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardType);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardMode);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardName);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + inputName);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + maxLength);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + groupName);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardLanguage);
        try {
            m_tkMngr = new TransKeyCtrl(getBaseContext());
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + la_2.getVersion());
            Intent intent = getIntentParam(keyboardType, keyboardMode, keyboardName, inputName, maxLength, groupName,
                    keyboardLanguage, 20);
            m_tkMngr.init(intent, mKeyBoardLayout, mMainEditText, mMaskingScrollView, masking_layer_container,
                    mClearCipherData, TopTransKeyLayout);
            m_tkMngr.setTransKeyListener(this);
            m_tkMngr.setTransKeyListenerEx(this);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Builds the screen for a mode, and the order of steps matters. initData must run first,
     * because the layout choice and every later step read mPinDesign. setPinItem must create
     * mPinItems before startKeyPad calls unCheckPin on them.
     */
    private void initView(int request) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + request);

        initData(request);

        // MODE_AUTH uses the authentication layout; registration and change share the registration
        // layout.
        setContentView((request == MODE_AUTH) ? mPinDesign.getAuthPinView(mContext) : mPinDesign.getRegistPinView(mContext));

        inputDataLayout = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        mTxMtkHelp = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        setHelpMessage(mPinDesign.getPinInputMsg(mContext));

        mTxMtkWongCount = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        mIvErrorIcon = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        mMainEditText = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).findViewById(
                getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))
        );
        mMainEditText.setOnTouchListener(this);

        mScrollView = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).findViewById(
                getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))
        );
        mScrollView.setOnTouchListener(this);

        mImgEditContainer = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).findViewById(
                getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))
        );
        mImgEditContainer.setOnTouchListener(this);

        mLayoutPinContainer = doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        // The entry animation plays only when the container exists and an animation type is set;
        // setAnimation also supplies mAnimEnd for the exit animation.
        if (mLayoutPinContainer != null && mPinDesign.getAnimationType() != OMSPinDesign.AnimationType.NONE) {
            setAnimation(mPinDesign.getAnimationType());

            Context context = mContext;

            Animation animation = mAnim = AnimationUtils.loadAnimation(context, mAnimStart);

            mLayoutPinContainer.startAnimation(animation);
        }


        // Missing check, uncheck and error images are filled in on the design object, so the ResId
        // helpers later find them there.
        if (mPinDesign.getPinCheckImage() == 0)
            mPinDesign.setPinCheckImage(getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")));

        if (mPinDesign.getPinUncheckImage() == 0)
            mPinDesign.setPinUncheckImage(getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")));

        if (mIvErrorIcon != null) {
            if (mPinDesign.getErrorIconImage() == 0)
                mPinDesign.setErrorIconImage(getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")));

            mIvErrorIcon.setImageResource(mPinDesign.getErrorIconImage());
        }
        String pinMaxLen;

        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + mPinMaxLength);
        // Group name built around the PIN length; it is dropped when the design finishes entry on
        // the last digit.
        pinMaxLen = TokenInfoReader.xorDecode("") + mPinMaxLength + AuthChange.unscramble("");

        setPinItem();

        if (mPinDesign.isPinConfFinish())
            pinMaxLen = null;

        // Keypad type 4, mode 1 and language code 5. The remaining arguments are the keypad frame,
        // the edit text, the masking scroll view and its container, the clear button and the top
        // layout, each found by name.
        initTransKeyPad(4, 1,
                "", "", mPinMaxLength, pinMaxLen, 5,
                doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")),
                (EditText) doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).findViewById(
                        getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))),
                doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).findViewById(
                        getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))),
                doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).findViewById(
                        getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))),
                doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).findViewById(
                        getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))),
                doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")));



        initViewData();

        startKeyPad();

        // The keypad is shown but touch stays off until process() enables it; mViewLoaded then
        // lets process() reuse this build.
        enableViews(false);

        mViewLoaded = true;

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Clears keypad data, puts the input prompt back and hides the error text and icon, without
     * touching any counters.
     */
    private void initViewData() {
        if (m_tkMngr != null)
            m_tkMngr.ClearAllData();

        setHelpMessage(mPinDesign.getPinInputMsg(mContext));

        if (mTxMtkWongCount != null) {
            mTxMtkWongCount.setVisibility(View.INVISIBLE);
            mTxMtkWongCount.setText("");
        }

        showErrorIcon(false);

    }

    /**
     * Handles one wrong PIN. When failures go to the server, LocalFailCountContext reports it and
     * resHandler decides the next step. Otherwise the local count rises. With a verify count of 3,
     * the first and second failures show a count message and send the user back to entry 0, and
     * the third reaches the limit and ends in onVerifyFail. A verify count below 2 shows no count
     * message.
     */
    private void onAuthFail() {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        if (OMSPinManager.isSendFailAuthToServer()) {
            LocalFailCountContext ctx = new LocalFailCountContext();
            ctx.sendToServerFailAuth(mContext, mAddInfo, resHandler);
        } else {
            mLocalFailCnt++;

            sendPinEvent(TokenInfoReader.xorDecode(""), mPinDesign.getPinFailMsg(mContext));

            if (mPinDesign.getVerifyCount() < 2) {
                if (mTxMtkWongCount != null) {
                    mTxMtkWongCount.setVisibility(View.INVISIBLE);
                }

                showErrorIcon(false);
            } else {
                showErrorMsg(mPinDesign.getPinFailMsgCntMsg(mLocalFailCnt, mPinDesign.getVerifyCount(), mContext),
                        mPinDesign.getShowErrorMsgType(), false);
            }

            if (mLocalFailCnt == mPinDesign.getVerifyCount()) {
                onVerifyFail(null);
                return;
            } else {
                OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

                onClickIndex = 0;
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Ends with 2 and -1 under the result keys; resHandler uses it when a reply cannot be parsed
     * or carries no lock status.
     */
    private void onError() {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        Bundle bundle = new Bundle();
        bundle.putInt(AuthChange.unscramble(""), 2);
        bundle.putInt("", -1);
        doFinish(bundle);

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Ends with 2, 6 and the given error code; resHandler uses it for a reply with a non-success
     * code and for a transport failure.
     */
    private void onNetWorkFail(int errCode) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + errCode);

        Bundle bundle = new Bundle();
        bundle.putInt(TokenInfoReader.xorDecode(""), 2);
        bundle.putInt("", 6);
        bundle.putInt(AuthChange.unscramble(""), errCode);
        doFinish(bundle);

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Ends with 2 and 5 and adds the server's lock status string when there is one; both the local
     * failure limit and a server-side lock lead here.
     */
    private void onVerifyFail(String fidoStatus) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + fidoStatus);

        Bundle bundle = new Bundle();
        bundle.putInt(AuthChange.unscramble(""), 2);

        if (fidoStatus != null) {
            bundle.putString("", fidoStatus);
        }

        bundle.putInt("", 5);
        doFinish(bundle);

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Shows the server's failure message and starts a new entry. An authFailType of 0 gives the
     * plain fail message, and any other type gives the count message built from the failure count
     * and the allowed count. clearKeyPad already reopens the keypad, so the startKeyPad call after
     * it finds the keypad flagged on screen and only logs.
     */
    private void reInputPin(int authFailAllowCnt, int localAuthFailCnt, int lockStatus, int authFailType) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        onClickIndex = 0;

        if (mPinDesign.getVerifyCount() < 2) {
            if (mTxMtkWongCount != null)
                mTxMtkWongCount.setVisibility(View.INVISIBLE);

            showErrorIcon(false);

        } else {
            String msg = authFailType == 0 ? mPinDesign.getPinFailMsg(mContext)
                    : mPinDesign.getPinFailMsgCntMsg(localAuthFailCnt, authFailAllowCnt, mContext);

            showErrorMsg(msg, mPinDesign.getShowErrorMsgType(), false);
        }

        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        clearKeyPad();
        startKeyPad();

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Prepares certificate-PIN data. It makes sure the key pair exists, creates a fresh SR,
     * encrypts the SR and hashes the PIN with it. Returns a bundle with the hash and the encrypted
     * SR, or null when key creation, SR encryption or hashing fails.
     */
    private Bundle registCertificatePin(byte[] pin) {
        Bundle bundle = new Bundle();

        PinDBHelper dbHelper = new PinDBHelper(getApplicationContext());
        dbHelper.getData(mAddInfo.getString(""));

        mPinUtil = PinUtil.getInstance(getApplicationContext());

        if (!mPinUtil.isKeyExist()) {
            try {
                if (!mPinUtil.createNewKeys(getApplicationContext())) {
                    // KeyPair 생성 실패
                    OnePassLogger.w(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                    OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                    return null;
                }
            } catch (Exception e) {
                OnePassLogger
                        .e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + e.getMessage());
                OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                return null;
            }
        }

        byte[] sr = mPinUtil.makeSR();
        byte[] encSR = mPinUtil.encryptSR("", sr);

        if (encSR == null || encSR.length <= 0) {
            OnePassLogger.w(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            // SR 암호화 실패
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            return null;
        }

        byte[] hashData = mPinUtil.encryptAndHash(pin, sr);

        if (hashData == null || hashData.equals("")) {
            OnePassLogger.w(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            // 해시 생성 실패
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            return null;
        }

        bundle.putByteArray("", hashData);
        bundle.putByteArray("", encSR);

        return bundle;
    }

    // Maps a displayed message to the event code reported to the error listener.
    private void sendPinEvent(String msg) {
        if (mErrorListener == null)
            return;

        String code = null;
        if (msg.contains(mPinDesign.getPinConsecutiveMsg(mContext))) {
            code = TokenInfoReader.xorDecode("");
        } else if (msg.contains(mPinDesign.getPinSameMsg(mContext))) {
            code = AuthChange.unscramble("");
        } else if (msg.contains(mPinDesign.getPinNotSameMsg(mContext))) {
            code = TokenInfoReader.xorDecode("");
        } else if (msg.contains(mPinDesign.getPinFailMsg(mContext))) {
            code = AuthChange.unscramble("");
        } else if (msg.contains(mPinDesign.getPinReInputMsg(mContext))) {
            code = TokenInfoReader.xorDecode("");
        } else if (msg.contains(mPinDesign.getPinInputMsg(mContext))) {
            code = AuthChange.unscramble("");
        } else if (msg.contains(HIDE_EVENT_MSG)) {
            code = TokenInfoReader.xorDecode("");
        }

        sendPinEvent(code, msg);
    }

    /**
     * Forwards an event to the error listener with type 4. Only one code gets extra params, the
     * local failure count and the verify count; a null or empty code is logged and not forwarded.
     */
    private void sendPinEvent(String code, String msg) {
        Bundle params = null;
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + msg);

        if (mErrorListener == null)
            return;

        if (code != null && !code.isEmpty()) {
            if (AuthChange.unscramble("").equals(code)) {
                params = new Bundle();
                params.putInt(TokenInfoReader.xorDecode(""), mLocalFailCnt);
                params.putInt(AuthChange.unscramble(""), mPinDesign.getVerifyCount());
            }

            mErrorListener.onAuthnrError(code, msg, 4, params);

        } else {
            OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        }
    }

    /**
     * Maps the design's animation type to start and end animation resources; other types keep the
     * earlier IDs.
     */
    private void setAnimation(OMSPinDesign.AnimationType type) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        switch (type) {
            case DOWN_UP:
                mAnimStart = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                mAnimEnd = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            case UP_DOWN:
                mAnimStart = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                mAnimEnd = getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
                break;
            default:
                break;
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Gives each close image listed by the design a click handler that finishes with the cancel
     * bundle. IDs not found in this layout are logged with their index, and an empty or null list
     * adds no handlers.
     */
    private void setCancelEvent() {
        if (mPinDesign.getCloseImage() == null || mPinDesign.getCloseImage().length <= 0)
            return;

        for (int i = 0; i < mPinDesign.getCloseImage().length; i++) {
            final View imageView = findViewById(mPinDesign.getCloseImage()[i]);
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""),
                                OPBase64URLHelper.unscramble(""));
                        Bundle bundle = new Bundle();
                        bundle.putInt("", 1);
                        doFinish(bundle);
                        OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""),
                                OPBase64URLHelper.unscramble(""));
                    }
                });
            } else {
                OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + i);
            }
        }
    }

    /**
     * Restarts the standby countdown. input() calls this on every key, so the timeout counts from
     * the last key press: a standby value of 30 cancels the request 30000 ms after the last key. A
     * value of 0 or less leaves no timer running.
     */
    private void setCancelTimerEvent() {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        stopPinCancelTimer();

        if (mPinDesign.getStandbyTimer() > 0)
            startPinCancelTimer();

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Removes the current children and inflates the layout directly into this view, so repeated
     * initView calls replace the layout instead of stacking new copies on the old.
     */
    private void setContentView(int layoutResID) {
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        removeAllViews();
        ((LayoutInflater) getContext().getSystemService(AuthChange.unscramble("")))
                .inflate(layoutResID, this, true);
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Updates the help text and also reports the message as an event, so each prompt shown here is
     * mirrored to the error listener.
     */
    private void setHelpMessage(String msg) {
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + msg);
        if (mTxMtkHelp != null) {
            mTxMtkHelp.setText(msg);
        }
        sendPinEvent(msg);
    }

    /**
     * Builds the digit indicators. Without the container view, fixed views are looked up by a base
     * name plus an index counted from 1, so index 0 uses the name ending in 1. With the container,
     * one item layout is inflated per digit, and its primary child, or a fallback child, becomes
     * the indicator.
     */
    private void setPinItem() {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        LinearLayout pin_view_container = doFindViewById(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        mPinItems = new View[mPinMaxLength];

        if (pin_view_container == null) {
            OnePassLogger.w(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
            for (int i = 0; i < mPinMaxLength; i++) {

                mPinItems[i] = doFindViewById(AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + (i + 1));

                // The indicators consume their own touches, so tapping them does nothing.
                mPinItems[i].setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
            return;
        } else {

            View firstView;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(AuthChange.unscramble(""));

            for (int i = 0; i < pin_view_container.getChildCount(); i++) {
                pin_view_container.removeView(pin_view_container.getChildAt(i));
            }

            for (int i = 0; i < mPinMaxLength; i++) {

                View pinItem = inflater.inflate(
                        getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")), null);

                firstView = pinItem.findViewById(
                        getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))
                );

                if (firstView == null) {
                    firstView = pinItem.findViewById(
                            getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""))
                    );
                }

                mPinItems[i] = firstView;

                mPinItems[i].setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                pin_view_container.addView(pinItem);

                pin_view_container.setFocusable(true);
                pin_view_container.setFocusableInTouchMode(true);
                pin_view_container.setEnabled(true);

                // The delegate is set on each pass of the loop, and the last one stays. It builds
                // the spoken description from mInputCount when the node info is requested, and
                // each accessibility event sent through it refreshes the description through
                // checkPinLengthVoice.
                pin_view_container.setAccessibilityDelegate(new AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        OnePassLogger.d(CLASS_NAME, ErrorMessages.xorDecode(""), AuthenticatorInfo.decodeString(""));

                        OnePassLogger.d(CLASS_NAME, ErrorMessages.xorDecode(""), AuthenticatorInfo.decodeString("") + mInputCount);

                        if (mContext == null)
                            return;

                        String text;
                        if (mInputCount == 0) {
                            text = getString(getResourceId(ErrorMessages.xorDecode(""), AuthenticatorInfo.decodeString("")));
                            pin_view_container.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                            pin_view_container.setContentDescription(text);
                        } else {
                            if (mInputCount > 0) {
                                text = changeLengthCheckString(mInputCount) + getString(getResourceId(ErrorMessages.xorDecode(""),
                                        AuthenticatorInfo.decodeString("")));
                                pin_view_container.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                                pin_view_container.setContentDescription(text);
                            }
                        }
                    }

                    @Override
                    public void sendAccessibilityEvent(View host, int eventType) {
                        super.sendAccessibilityEvent(host, eventType);
                        OnePassLogger.d(CLASS_NAME, ErrorMessages.xorDecode(""), AuthenticatorInfo.decodeString(""));
                        OnePassLogger.d(CLASS_NAME, ErrorMessages.xorDecode(""),
                                AuthenticatorInfo.decodeString("") + eventType);
                        checkPinLengthVoice(pin_view_container);
                    }
                });

            }

            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        }
    }

    /**
     * Shows an error either inline (showType 1) or as a toast. Inline errors set mIsShowError and
     * are later hidden by pinErrorMsg, which restores the prompt when showInputMsg is true; the
     * toast path restores the prompt at once instead. Both paths speak and report the message.
     */
    private void showErrorMsg(String msg, int showType, boolean showInputMsg) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + msg);
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + showType);
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + showInputMsg);

        speakText(msg);
        if (showType == 1) {
            mIsShowError = true;
            if (mTxMtkWongCount != null) {
                mTxMtkWongCount.setVisibility(View.VISIBLE);
                mTxMtkWongCount.setText(msg);
            }
            showErrorIcon(true);
            sendPinEvent(msg);
            hideWongCount(showInputMsg);
        } else {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

            sendPinEvent(msg);
            if (showInputMsg) {
                setHelpMessage(mPinDesign.getPinInputMsg(mContext));
                speakText(mPinDesign.getPinInputMsg(mContext));
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Does nothing once the request has finished. Otherwise it reapplies the controller's own
     * secure key, shows the keypad and clears mIsDone, so the next completion is handled.
     */
    private void showTransKeyPad(int keyboardType) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + keyboardType);
        if (!mIsFinished) {
            m_tkMngr.setSecureKey(m_tkMngr.getSecureKey());
            m_tkMngr.showKeypad(keyboardType);
            mIsDone = false;
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Speaks only when accessibility and touch exploration are both on; QUEUE_FLUSH drops anything
     * still queued, so the newest message is heard.
     */
    private void speakText(String msg) {
        if (mManager.isEnabled() && mManager.isTouchExplorationEnabled()) {
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + msg);
            mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, null, null);
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        }
    }

    /**
     * Shows the keypad if it is not already up. The first time after a clear it focuses the edit
     * text, calls showTransKeyPad and empties the indicators; after that it only makes the keypad
     * layout visible again.
     */
    private void startKeyPad() {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        if (!mIsViewCtrlKeypad) {
            if (!mCalledCtrlKeypad) {
                mMainEditText.requestFocus();
                showTransKeyPad(4);
                mCalledCtrlKeypad = true;
                unCheckPin(true);
            } else {
                doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).setVisibility(View.VISIBLE);
            }
            mIsViewCtrlKeypad = true;
        } else {
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * The Timer runs on its own thread, so the task posts PIN_CANCEL_TIMER to mNewPinHandler and
     * doCancel runs there. The standby value is in seconds.
     */
    private void startPinCancelTimer() {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        stopPinCancelTimer();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mNewPinHandler.sendEmptyMessage(PIN_CANCEL_TIMER);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, mPinDesign.getStandbyTimer() * 1000);

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Cancels and drops both the timer and the task, and does nothing when neither exists.
     */
    private void stopPinCancelTimer() {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * With isAll, every indicator gets tag false and the unchecked image. Otherwise only
     * mPinItems[mInputCount - 1] is reset, so callers must lower mInputCount afterwards.
     */
    private void unCheckPin(boolean isAll) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + isAll);

        if (isAll) {
            for (int i = 0; i < mPinItems.length; i++) {
                if (mPinItems[i] != null) {
                    mPinItems[i].setTag(false);
                    mPinItems[i].setBackgroundResource(uncheckPinResId());
                }
            }
        } else {
            if (mPinItems[mInputCount - 1] != null) {
                mPinItems[mInputCount - 1].setTag(false);
                mPinItems[mInputCount - 1].setBackgroundResource(uncheckPinResId());
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Same fallback as checkPinResId, but for the unchecked image.
     */
    private int uncheckPinResId() {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        if (mPinDesign.getPinUncheckImage() > 0) {
            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

            return mPinDesign.getPinUncheckImage();
        } else {
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

            OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

            return getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        }
    }

    @SuppressWarnings("unused")
    public void _doCancel() {
        this.doCancel();
    }

    /**
     * Keypad cancel button. When the design finishes on cancel, the request ends; otherwise the
     * entry is emptied and the keypad reopened, the same steps that clearKeyPad(true) takes.
     */
    @Override
    public void cancel(Intent intent) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));

        if (mPinDesign.isCancelFinish()) {
            this.doCancel();

        } else {
            mIsViewCtrlKeypad = false;
            m_tkMngr.ClearAllData();
            mInputCount = 0;
            unCheckPin(true);
            mCalledCtrlKeypad = false;

            startKeyPad();
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * During registration, adds the prompt for the current entry to accessibility events: the
     * input prompt for the first entry and the re-input prompt for the confirmation. Other modes
     * add nothing.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        boolean result = super.dispatchPopulateAccessibilityEvent(event);

        List<CharSequence> text;
        String resid;

        if (current_Request == MODE_REGIST && onClickIndex == 0) {
            text = event.getText();
            resid = mPinDesign.getPinInputMsg(mContext);
            text.add(resid);
        } else if (current_Request == MODE_REGIST && onClickIndex == 1) {
            text = event.getText();
            resid = mPinDesign.getPinReInputMsg(mContext);
            text.add(resid);
        }

        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        return result;
    }

    /**
     * Keypad completion; mIsDone drops a repeated call for the same entry. The loop stops at the
     * first unfilled indicator. With a maximum of 6 and 4 digits typed, index 4 has tag false, so
     * the minimum-length error is shown, the keypad is cleared and checkPinCode is skipped. The
     * tags hold Booleans because startKeyPad's unCheckPin(true) sets all of them.
     */
    @Override
    public void done(Intent intent) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        mIsViewCtrlKeypad = false;

        if (intent != null) {
            if (mIsDone)
                return;

            mIsDone = true;

            int i;
            for (i = 0; i < mPinMaxLength; i++) {
                if (!(boolean) mPinItems[i].getTag()) {
                    showErrorMsg(mPinDesign.getPinMinSizeMsg(mContext), mPinDesign.getShowErrorMsgType(), false);
                    clearKeyPad();
                    break;
                }
            }

            if (i >= mPinMaxLength)
                checkPinCode(intent.getExtras(), current_Request, this);
        } else {
            OnePassLogger.w(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    public IOPAuthnrErrorListener getAuthnrErrorListener() {
        return mErrorListener;
    }

    public IOPAuthnrStatusListener getAuthnrStatusListener() {
        return mStatusListener;
    }

    public Context getBaseContext() {
        return mContext;
    }

    /**
     * Returns this view, so a cancel from the caller ends in onAuthnrCancel and then doCancel.
     */
    public IOPAuthnrCancelCallback getCancelCallback() {
        return this;
    }

    public int getMode() {
        return current_Request;
    }

    /**
     * Keypad key events: dummyCount 0 adds a digit, 1 deletes the last one and 2 clears them all,
     * and any key restarts the standby timer. On the first digit of an entry, a pending error hide
     * is cancelled and the indicators are emptied. With a maximum of 6 and automatic finish on,
     * the sixth digit posts LAST_PIN_CODE, so the keypad completes without a done key.
     */
    @Override
    public void input(int dummyCount) {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        setCancelTimerEvent();

        if (dummyCount == 0) {
            if (mInputCount == 0) {
                handler.removeCallbacks(pinErrorMsg);
                unCheckPin(true);
                mIsDone = false;
            }

            // With inline errors, any error text and icon still shown go away on the next key, and
            // during the first registration entry the input prompt also returns.
            if (mPinDesign.getShowErrorMsgType() == 1) {
                if (mTxMtkWongCount != null) {
                    mTxMtkWongCount.setVisibility(View.INVISIBLE);
                    sendPinEvent("");
                }

                showErrorIcon(false);

                OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + onClickIndex
                        + TokenInfoReader.xorDecode("") + mIsShowError);

                if (current_Request == MODE_REGIST && onClickIndex == 0 && mIsShowError) {
                    setHelpMessage(mPinDesign.getPinInputMsg(mContext));
                    speakText(mPinDesign.getPinInputMsg(mContext));

                    mIsShowError = false;
                }
            }

            if (mInputCount <= mPinMaxLength) {
                mInputCount++;
                checkPin();

                if (mPinDesign.isPinConfFinish() && mPinMaxLength == mInputCount)
                    mNewPinHandler.sendEmptyMessage(LAST_PIN_CODE);
            }
        } else if (dummyCount == 1) {
            // Delete unchecks the current last indicator before lowering the count, which matches
            // unCheckPin's use of mInputCount - 1.
            if (mInputCount > 0) {
                unCheckPin(false);
                mInputCount--;
            }
        } else if (dummyCount == 2) {
            unCheckPin(true);
            mInputCount = 0;
        }

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * True until doFinish runs for the current request.
     */
    public boolean isInputMode() {
        return !mIsFinished;
    }

    @Override
    public void onAuthnrCancel() {
        this.doCancel();
    }

    /**
     * For the view whose ID matches a named resource, packs the stored entry data by mode and then
     * finishes: one entry for authentication, both entries for registration.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        if (v.getId() == getResourceId(AuthChange.unscramble(""), TokenInfoReader.xorDecode(""))) {
            bundle = new Bundle();

            if (re_chpherText == "")
                return;

            if (current_Request == MODE_AUTH) {
                bundle.putString(AuthChange.unscramble(""), re_chpherText);
                bundle.putByteArray(TokenInfoReader.xorDecode(""), re_secureKey);
                bundle.putInt(AuthChange.unscramble(""), re_dataLength);

                bundle.putInt("", 0);
                bundle.putInt(TokenInfoReader.xorDecode(""), 2);
            } else {
                if (re_chpherText2 == "")
                    return;

                if (current_Request == MODE_REGIST) {
                    bundle.putString(AuthChange.unscramble(""), re_chpherText);
                    bundle.putByteArray(TokenInfoReader.xorDecode(""), re_secureKey);
                    bundle.putInt(AuthChange.unscramble(""), re_dataLength);

                    bundle.putString(TokenInfoReader.xorDecode(""), re_chpherText2);
                    bundle.putByteArray(AuthChange.unscramble(""), re_secureKey2);
                    bundle.putInt(TokenInfoReader.xorDecode(""), re_dataLength2);

                    bundle.putInt("", 0);
                    bundle.putInt(AuthChange.unscramble(""), 1);
                }
                else {
                    if (re_chpherText3 == "")
                        return;

                    if (current_Request == MODE_CHANGE) {
                        bundle.putString(TokenInfoReader.xorDecode(""), re_chpherText);
                        bundle.putByteArray(AuthChange.unscramble(""), re_secureKey);
                        bundle.putInt(TokenInfoReader.xorDecode(""), re_dataLength);

                        bundle.putString(AuthChange.unscramble(""), re_chpherText2);
                        bundle.putByteArray(TokenInfoReader.xorDecode(""), re_secureKey2);
                        bundle.putInt(AuthChange.unscramble(""), re_dataLength2);

                        bundle.putString(TokenInfoReader.xorDecode(""), re_chpherText3);
                        bundle.putByteArray(AuthChange.unscramble(""), re_secureKey3);
                        bundle.putInt(TokenInfoReader.xorDecode(""), re_dataLength3);
                    }

                    return;
                }

            }

            doFinish(bundle);
        }
    }

    @SuppressWarnings("unused")
    public void onClickCancel(View v) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        this.doCancel();
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Lets the keypad redraw itself for the new orientation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        m_tkMngr.showKeypad_changeOrientation();
    }

    /**
     * Detaching before a result is delivered counts as a cancel, so the caller still gets a
     * result; after a finish it only logs.
     */
    @Override
    public void onDetachedFromWindow() {
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
        super.onDetachedFromWindow();

        if (mIsFinished) {
            OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
            return;
        }

        enableViews(false);
        this.doCancel();
        OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
    }

    /**
     * Shows the rejection reason inline, where pinErrorMsg later hides it, or as a long toast. It
     * then reports the reason and restarts the same entry, leaving onClickIndex as it is.
     */
    @Override
    public void onFailure(String message, Bundle params) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + message);

        speakText(message);
        if (mPinDesign.getShowErrorMsgType() == 1) {
            if (mTxMtkWongCount != null) {
                mTxMtkWongCount.setVisibility(View.VISIBLE);
                mTxMtkWongCount.setText(message);
            }
            showErrorIcon(true);
            hideWongCount(false);
        } else {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
        sendPinEvent(message);
        clearKeyPad();

        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Acts on an accepted entry according to the mode. In registration, the first entry switches
     * to the confirmation, and the confirmation is compared with the first entry before any keys
     * are built. In authentication, the PIN is checked against stored data and either fails
     * through onAuthFail or finishes with the wrap key.
     */
    @Override
    public void onSuccess(Bundle params) {
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode("") + current_Request);

        byte[] realWrapKey = null;
        byte[] dataBuffer;
        String AuthAppID = mAddInfo.getString("");
        Bundle bundle = new Bundle();
        switch (current_Request) {
            case MODE_REGIST:
                // First entry accepted: move to slot 1, reset the keypad and ask for the PIN
                // again.
                if (onClickIndex == 0) {
                    onClickIndex = 1;
                    clearKeyPad();

                    setHelpMessage(mPinDesign.getPinReInputMsg(mContext));
                    speakText(mPinDesign.getPinReInputMsg(mContext));

                    startKeyPad();
                } else if (onClickIndex == 1) {
                    // Both entries are decrypted from their saved slots and compared. On a
                    // mismatch, both buffers are zeroed and the user starts again from entry 0
                    // with the not-same message.
                    dataBuffer = getPlainData(re_chpherText, re_secureKey, re_dataLength);
                    byte[] dataBuffer2 = getPlainData(re_chpherText2, re_secureKey2, re_dataLength2);

                    boolean match = comparePinNumber(dataBuffer, dataBuffer2);
                    OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + match);

                    if (!match) {
                        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

                        onClickIndex = 0;

                        showErrorMsg(mPinDesign.getPinNotSameMsg(mContext), mPinDesign.getShowErrorMsgType(), true);

                        clearKeyPad();
                        startKeyPad();
                        OPByteUtils.initByteArray(dataBuffer);
                        OPByteUtils.initByteArray(dataBuffer2);

                        break;
                    }

                    bundle = new Bundle();

                    // For certificate-PIN apps, the wrap key comes from the device-bound
                    // derivation of the PIN hash, and the encrypted SR and the hash go into the
                    // result. Other apps store a passcode built from the PBKDF2 key and, with
                    // reuse tracking on, add it to the history together with the reuse count.
                    if (AuthAppID.equals(PRIVATE_CERTIFICATE_PIN_AAID)) {
                        Bundle hashInfo = registCertificatePin(dataBuffer);
                        byte[] hashData = hashInfo.getByteArray("");
                        byte[] encSR = hashInfo.getByteArray("");
                        realWrapKey = getRealWrapKeyForSetup(mAaid, hashData);

                        bundle.putByteArray("", encSR);
                        bundle.putByteArray("", hashData);
                    } else {
                        realWrapKey = getRealWrapKey(mAaid, dataBuffer);

                        byte[] passCode = getRealPassCode(realWrapKey);

                        bundle.putByteArray("", passCode);

                        if (mPinDesign.getPinReuseCount() > 0) {
                            OPHistoryManager hmgr = new OPHistoryManager(mContext);
                            hmgr.updatePasscode("", mAddInfo.getString(""), mAddInfo.getString(""),
                                    mAddInfo.getString(TokenInfoReader.xorDecode("")), passCode,
                                    mPinDesign.getPinReuseCount());
                        }
                    }
                    // The result carries the wrap key with 1 and 0 under the result keys; the
                    // plain PINs are zeroed before finishing.
                    bundle.putByteArray(AuthChange.unscramble(""), realWrapKey);

                    bundle.putInt(TokenInfoReader.xorDecode(""), 1);

                    bundle.putInt("", 0);

                    OPByteUtils.initByteArray(dataBuffer);
                    OPByteUtils.initByteArray(dataBuffer2);

                    doFinish(bundle);
                }

                break;

            case MODE_AUTH:
                dataBuffer = getPlainData(re_chpherText, re_secureKey, re_dataLength);
                boolean authCheck = true;

                // Certificate-PIN check: PinUtil.getKey on the PIN and the decrypted hash must
                // give back the stored SR. Only then is the wrap key derived, from the encrypted
                // hash and the device ID.
                if (AuthAppID.equals(PRIVATE_CERTIFICATE_PIN_AAID)) {
                    Bundle authBundle = authCertificatePin();

                    byte[] sr = authBundle.getByteArray("");
                    byte[] hashData = authBundle.getByteArray("");
                    byte[] encHash = authBundle.getByteArray("");

                    realWrapKey = mPinUtil != null ? mPinUtil.getKey(dataBuffer, hashData) : null;

                    if (OPByteUtils.compareByteArray(sr, realWrapKey)) {
                        realWrapKey = getRealWrapKeyForSetup(mAaid, encHash);
                    } else {
                        authCheck = false;
                    }
                } else {
                    // Other apps: the PBKDF2 key must decrypt the stored passcode to the marker
                    // bytes, and a decryption error counts as a wrong PIN.
                    realWrapKey = getRealWrapKey(mAaid, dataBuffer);

                    PinDBHelper dbHelper = new PinDBHelper(getApplicationContext());
                    byte[] passcode = dbHelper.select(mAddInfo.getString(""));
                    byte[] decryptedString;
                    try {
                        decryptedString = CryptoUtils.decrypt(realWrapKey, passcode);
                        authCheck = Arrays.equals(AuthChange.unscramble("").getBytes(), decryptedString);
                        if (!authCheck) {
                            OnePassLogger.w(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                        }
                    } catch (CodedException e) {
                        OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble("") + e.getMessage());
                        OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));
                        authCheck = false;
                    }
                }

                OPByteUtils.initByteArray(dataBuffer);

                if (!authCheck) {
                    // The fail image replaces the indicators only when it differs from the check
                    // image. With the shake animation on, onAuthFail waits for mAnimationListener
                    // at the end of the animation; otherwise it runs at once.
                    if (mPinDesign.getPinFailImage() != mPinDesign.getPinCheckImage())
                        for (int i = 0; i < mPinItems.length; i++) {
                            if (mPinItems[i] != null)
                                mPinItems[i].setBackgroundResource(mPinDesign.getPinFailImage());
                        }
                    if (mPinDesign.isPinFailShakeAnimation()) {
                        if (mShakeAni == null) {
                            mShakeAni = AnimationUtils.loadAnimation(mContext,
                                    getResourceId(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")));
                            mShakeAni.setAnimationListener(mAnimationListener);
                        }

                        LinearLayout pin_view_container = doFindViewById(TokenInfoReader.xorDecode(""),
                                AuthChange.unscramble(""));
                        pin_view_container.startAnimation(mShakeAni);
                    } else {
                        onAuthFail();
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putByteArray(TokenInfoReader.xorDecode(""), realWrapKey);
                    data.putInt(AuthChange.unscramble(""), 2);
                    data.putInt("", 0);

                    doFinish(data);
                }
                break;
            default:
                break;
        }

        // Cleared for every mode, so the next touch or startKeyPad calls showTransKeyPad again
        // instead of only revealing the layout.
        mCalledCtrlKeypad = false;
        OnePassLogger.d(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * End callback for the failure shake, shared by all failures; it moves the failure handling to
     * after the animation.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            OnePassLogger.d(CLASS_NAME, ConfigReader.xorDecode(""), ValidationHelper.unscramble(""));
            onAuthFail();
            OnePassLogger.d(CLASS_NAME, ConfigReader.xorDecode(""), ValidationHelper.unscramble(""));
        }
    };

    /**
     * Touches on the edit text, the masking scroll view and the container open the keypad with the
     * same steps as startKeyPad and consume the press; when the keypad is already up, the touch is
     * not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mIsViewCtrlKeypad) {
                if (!mCalledCtrlKeypad) {
                    mMainEditText.requestFocus();
                    showTransKeyPad(4);
                    mCalledCtrlKeypad = true;

                    unCheckPin(true);
                } else {
                    doFindViewById(TokenInfoReader.xorDecode(""), AuthChange.unscramble("")).setVisibility(View.VISIBLE);
                }

                mIsViewCtrlKeypad = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the timer and automatic-finish requests on the handler: LAST_PIN_CODE completes the
     * keypad entry and PIN_CANCEL_TIMER cancels the request.
     */
    private OPHandler mNewPinHandler = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LAST_PIN_CODE:
                    m_tkMngr.done();
                    break;
                case PIN_CANCEL_TIMER:
                    doCancel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Entry point for a request. It reads the AAID, the extra info and the mode, creates the
     * accessibility manager and the speech engine, and rebuilds the view when none is loaded or
     * the mode has changed. A view built by a constructor holds mode 0, so a request with req 2
     * rebuilds it with the authentication layout. It then enables touch, wires the close images
     * and starts the standby timer.
     */
    public void process(Intent intent) {
        OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        sendPinEvent(TokenInfoReader.xorDecode(""), AuthChange.unscramble(""));

        mAaid = intent.getByteArrayExtra("");
        mAddInfo = intent.getBundleExtra("");

        mIsFinished = false;

        int req = intent.getIntExtra("req", -1);

        // A missing req selects MODE_CHANGE.
        if (req == -1) {
            req = MODE_CHANGE;
        }

        mManager = (AccessibilityManager) getApplicationContext().getSystemService(
                TokenInfoReader.xorDecode(""));

        // The prompt is spoken once the engine reports back, whatever the status; speakText still
        // stays silent without touch exploration.
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.xorDecode(""), RegisterIn.decryptString("") + status);
                }

                speakText(mPinDesign.getPinInputMsg(mContext));
            }
        });

        if (!mViewLoaded || current_Request != req) {
            initView(req);
        } else if (mPinDesign.isEnableCustomView() && mPinDesign.isReArrangeKeypad()) {
            clearKeyPad();
        }

        current_Request = req;
        enableViews(true);
        setCancelEvent();
        setCancelTimerEvent();

        OnePassLogger.i(CLASS_NAME, AuthChange.unscramble(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Drops the keypad controller, marks the view as unloaded so the next process() rebuilds it,
     * zeroes the stored secure keys, shuts down speech and clears the context. Because mContext
     * becomes null, setBaseContext must be called again before the next process(), which reaches
     * the context through getApplicationContext.
     */
    public void release() {
        OnePassLogger.i(CLASS_NAME, "", TokenInfoReader.xorDecode(""));

        m_tkMngr = null;

        mViewLoaded = false;

        OPByteUtils.initByteArray(re_secureKey);
        OPByteUtils.initByteArray(re_secureKey2);
        OPByteUtils.initByteArray(re_secureKey3);

        if (mTts != null) {
            try {
                mTts.stop();
                mTts.shutdown();
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, "", AuthChange.unscramble("") + e.getMessage());
            }
        }

        mTts = null;

        setBaseContext(null);
    }

    public void setAuthnrErrorListener(final IOPAuthnrErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setAuthnrStatusListener(final IOPAuthnrStatusListener statusListener) {
        mStatusListener = statusListener;
    }

    public void setBaseContext(Context context) {
        mContext = context;
    }

    public void setResultReceiver(ResultReceiver receiver) {
        mResultReceiver = receiver;
    }

    /**
     * The icon becomes visible only when the design enables error icons and show is true; every
     * other case hides it.
     */
    public void showErrorIcon(boolean show) {
        if (OMSPinDesign.getInstance().isShowErrorIcon() && show) {
            if (mIvErrorIcon != null) {
                mIvErrorIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIvErrorIcon != null) {
                mIvErrorIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private IOPAuthnrStatusListener mStatusListener = null;
    private IOPAuthnrErrorListener mErrorListener = null;
    /**
     * Loaded on the first failure that shakes and reused after that.
     */
    private Animation mShakeAni = null;

    /**
     * Set by initView and cleared by release; process() rebuilds the view while it is false.
     */
    private boolean mViewLoaded = false;

    // Handles the server's reply after a failed authentication has been reported.
    private OPHandler resHandler = new OPHandler() {
        // Reads the result type, result string and success flag from the message. A transport
        // failure goes to onNetWorkFail. For a successful reply, the JSON error code decides the
        // path: the success code loads the lock status, status 0 retries through reInputPin, and
        // any other status ends in onVerifyFail with the status JSON. Any other code is parsed as
        // an integer for onNetWorkFail, and any parse error ends in onError.
        @Override
        public void handleMessage(Message msg) {
            OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.unscramble(""), ErrorMessages.xorDecode(""));
            String resultType = msg.getData().getString(OMSFingerPrintDesign.unscramble(""));
            String strResultCode = msg.getData().getString(ErrorMessages.xorDecode(""));
            boolean isSuccess = msg.getData().getBoolean(OMSFingerPrintDesign.unscramble(""));

            OnePassLogger.i(CLASS_NAME, ErrorMessages.xorDecode(""), OMSFingerPrintDesign.unscramble("") + resultType);
            if (isSuccess) { // 성공
                switch (resultType) {
                    case "":
                        OnePassLogger.i(CLASS_NAME, ErrorMessages.xorDecode(""), OMSFingerPrintDesign.unscramble(""));

                        try {
                            JSONObject json = new JSONObject(strResultCode);
                            String errCode = json.getString("");
                            if ("".equals(errCode))
                            // 성공
                            {
                                String lockStatusString = json.getString("");
                                LockStatusContext lockStatus = null;

                                int lStatus = -1;
                                int lFailCnt = -1;
                                int allowCnt = -1;
                                int lFailType = -1;

                                if (lockStatusString != null) {
                                    lockStatus = LockStatusContext.fromJSON(lockStatusString);
                                    // The verify count becomes the allowed count plus one: an
                                    // allowed count of 4 stores 5, which later fail events report
                                    // through sendPinEvent.
                                    allowCnt = lockStatus.getAuthFailAllowCnt() + 1;
                                    lFailCnt = lockStatus.getAuthFailCnt();
                                    lStatus = lockStatus.getLockStatus();
                                    lFailType = lockStatus.getAuthFailType();

                                    mPinDesign.setVerifyCount(allowCnt);
                                }

                                if (lStatus == 0) {
                                    sendPinEvent(ErrorMessages.xorDecode(""),
                                            mPinDesign.getPinFailMsg(mContext));
                                    reInputPin(allowCnt, lFailCnt, lStatus, lFailType);
                                } else if (lockStatus != null) {
                                    sendPinEvent(OMSFingerPrintDesign.unscramble(""),
                                            mPinDesign.getPinFailMsg(mContext));
                                    onVerifyFail(lockStatus.toJSON());
                                } else {
                                    // Without lock status data, lStatus stays -1 and lockStatus
                                    // stays null, so the reply ends as an error.
                                    onError();
                                }
                            } else {
                                int errorCode = Integer.parseInt(errCode);
                                onNetWorkFail(errorCode);
                            }
                        } catch (Exception e) {
                            OnePassLogger.e(CLASS_NAME, ErrorMessages.xorDecode(""),
                                    OMSFingerPrintDesign.unscramble("") + e.getMessage());
                            onError();
                        }
                        break;
                }
            } else { // 네트워크 에러
                int errCode = msg.getData().getInt(ErrorMessages.xorDecode(""));
                onNetWorkFail(errCode);
            }
            OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.unscramble(""), ErrorMessages.xorDecode(""));
        }
    };
}
