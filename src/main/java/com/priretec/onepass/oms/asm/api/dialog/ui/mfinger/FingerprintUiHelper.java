/*
 * Drives a fingerprint authentication dialog: it starts and cancels a platform fingerprint scan,
 * takes the platform's callbacks, and shows each outcome on the supplied icon, title, error text,
 * error icon and cancel button, using texts, colors and images from the shared
 * OMSFingerPrintDesign instance. Failures and help messages show a short-lived error that
 * mResetErrorTextRunnable later turns back into the hint state. Terminal errors stay on screen
 * and, after a delay, are mapped to one Callback method. Success either reports at once or first
 * shows a success state for a set delay. One handler carries all delayed steps, and mSelfCancelled
 * mutes platform callbacks after stopListening.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.auth.AuthChange;
import com.priretec.onepass.oms.listener.OPFingerPrintErrorMessageListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends the platform authentication callback, so the instance itself is passed to authenticate
 * and receives every scan outcome.
 */
@SuppressLint("NewApi")
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
	private static final String CLASS_NAME = "FingerprintUiHelper";
	/**
	 * How long a non-persistent error stays before the reset runnable runs, and the delay before a
	 * terminal error is reported when the dialog is not marked on screen.
	 */
	private static final long ERROR_TIMEOUT_MILLIS = 1600;
	/**
	 * Fallback success delay, used only when the design returns a negative post-delay value.
	 */
	private static final long SUCCESS_DELAY_MILLIS = 1300;

	private FingerprintManager mFingerprintManager;
	private TextView mDescTextView;
	private TextView mErrorTextView;
	private Callback mCallback;
	private CancellationSignal mCancellationSignal;
	private Context mContext;
	private ImageView mIcon;
	/**
	 * Set once error code 7 arrives; from then on showError picks the over-try icon instead of the
	 * fail image, and nothing here clears it.
	 */
	private boolean mTryOver = false;
	/**
	 * True from stopListening until the next startListening; while true, all four platform
	 * callbacks return early so a cancel caused by this class is not shown or reported.
	 */
	private boolean mSelfCancelled;
	private ImageView mIvErrorIcon;

	/**
	 * The animation started by startIconAnimation, kept so stopIconAnimation can stop the same
	 * drawable when the icon is replaced.
	 */
	private AnimationDrawable mIconAniDrawale = null;
	/**
	 * Carries the delayed error report, the delayed success report and the error-text reset;
	 * several paths clear every pending message on it, which also drops the other two kinds.
	 */
	private OPHandler mUiHandler = new OPHandler();

	private OMSFingerPrintDesign mFingerPrintDesign = null;

	/**
	 * Chooses the delay before a terminal error is reported: zero when true, ERROR_TIMEOUT_MILLIS
	 * otherwise.
	 */
	private boolean mIsOnScreen = false;
	/**
	 * Counts failed matches in this scan; sendErrorCode and the error-message listener use whether
	 * it is above zero to tell codes 7 and 9 apart.
	 */
	private int mAuthFailCount = 0;
	private View mCancelButton;

	public void setContext(Context context) {
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
		mContext = context;
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
	}

	/**
	 * Constructor of this class
	 */
	public FingerprintUiHelper(FingerprintManager fingerprintManager,
	                           ImageView iconResizeFingerPrint, TextView descTextView, TextView errorTextView,
	                           ImageView ivErrorIcon, View cancelButton, Callback callback, Context context) {
		OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper", Extension.decodeString(""));
		// The design singleton is read before the views are styled, so all texts and colors follow
		// its current settings.
		mFingerPrintDesign = OMSFingerPrintDesign.getInstance();
		mFingerprintManager = fingerprintManager;
		mIcon = iconResizeFingerPrint;
		mDescTextView = descTextView;
		mErrorTextView = errorTextView;
		mCallback = callback;
		mContext = context;
		mIvErrorIcon = ivErrorIcon;
		mAuthFailCount = 0;
		mCancelButton = cancelButton;

		/** Reset all texts */
		mErrorTextView.setTextColor(mFingerPrintDesign.getHintColor(context));
		mErrorTextView.setText(mFingerPrintDesign.getHintMessage(context));
		mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(context));
		mDescTextView.setText(mFingerPrintDesign.getTitleMessage(context));

		if (mIvErrorIcon != null) {
			// A zero resource id means none is set, so one is looked up by name and saved back
			// into the shared design object for later helpers.
			if (mFingerPrintDesign.getErrorIconResId() == 0) {
				mFingerPrintDesign.setErrorIconResId(getResourceId(TlvParser.decodeString(""), Extension.decodeString("")));
			}
			mIvErrorIcon.setImageResource(mFingerPrintDesign.getErrorIconResId());
			// The error icon starts hidden; it appears only once showError runs.
			showErrorIcon(false);
		}

		OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper", TlvParser.decodeString(""));
	}

	/**
	 * Resolves a resource by name and type in the app's own package; the platform returns 0 when
	 * no such resource exists.
	 */
	public int getResourceId(String defType, String r) {
		return mContext.getResources().getIdentifier(r, defType, mContext.getPackageName());
	}

	/**
	 * False when no manager was given, or the device has no sensor or no enrolled fingerprint;
	 * startListening then only logs and starts nothing.
	 */
	public boolean isFingerprintAuthAvailable() {
		if (mFingerprintManager == null) {
			return false;
		}

		return mFingerprintManager.isHardwareDetected()
				&& mFingerprintManager.hasEnrolledFingerprints();
	}

	public void startListening(FingerprintManager.CryptoObject cryptoObject) {
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
		if (!isFingerprintAuthAvailable()) {
			OnePassLogger.w(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
		} else {
			// A new signal per scan, because a cancelled signal cannot be reused and stopListening
			// drops its reference.
			mCancellationSignal = new CancellationSignal();
			// Cleared before authenticate so callbacks from this new scan are handled again.
			mSelfCancelled = false;
			mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
			// Shows the hint image without starting its animation.
			setIconResource(mFingerPrintDesign.getHintImage(mContext), false);
		}
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
	}


	public void stopListening() {
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
		// With no active signal, the call does nothing, so it may be called twice.
		if (mCancellationSignal != null) {
			mSelfCancelled = true;
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
	}

	/**
	 * Returns the platform text unchanged unless the decoded setting matches "defaultAssets"; in
	 * that case codes 7 and 5 get fixed texts, and the result is built from every regex match,
	 * each followed by a separator, with the final character trimmed.
	 */
	public String getFingerPrintInterfaceErrStr(int errString, String callbackErrString) {
		if ("defaultAssets".equalsIgnoreCase(Extension.decodeString(""))) {
			if ((errString == 7)) {
				callbackErrString = Extension.decodeString("");
			} else if (errString == 5) {
				callbackErrString = TlvParser.decodeString("");
			}
			Pattern pattern = Pattern.compile(TlvParser.decodeString(""));
			Matcher matcher = pattern.matcher(callbackErrString);
			String setMsg = "";
			while (matcher.find()) {
				setMsg += matcher.group() + Extension.decodeString("");
			}
			// Drops the separator added after the last match.
			setMsg = setMsg.substring(0, setMsg.length() - 1);
			callbackErrString = setMsg;
		}

		return callbackErrString;
	}

	@Override
	public void onAuthenticationError(int errMsgId, final CharSequence errString) {
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));

		String callbackErrString = getFingerPrintInterfaceErrStr(errMsgId, errString.toString());
		OnePassLogger.i(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString("") + callbackErrString);
		OnePassLogger.i(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString("") + errMsgId);

		// A cancel triggered by stopListening still reaches this method, so it returns before any
		// text changes or report.
		if (mSelfCancelled) {
			OnePassLogger.i(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString("") + mSelfCancelled);
			return;
		}

		// The cancel button stays disabled for a terminal error; only mResetErrorTextRunnable
		// turns it back on.
		if (mCancelButton != null) {
			mCancelButton.setEnabled(false);
		}

		if (errMsgId == 7) {
			mTryOver = true;
		}

		OPFingerPrintErrorMessageListener errorMessageListener = mFingerPrintDesign.getErrorMessageCallback();
		if (errorMessageListener != null) {
			OnePassLogger.i(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
			// The listener may supply its own text; codes 7 and 9 are passed as 241 if a match
			// already failed in this scan, else 200243, and all other codes as they are.
			showError(errorMessageListener.onAuthenticationError((errMsgId == 7 || errMsgId == 9) ? ((mAuthFailCount > 0) ? 241 : 200243) :
			errMsgId, callbackErrString, mAuthFailCount), true);
		} else {
			// Persistent display also clears any pending reset, so the error stays on screen.
			showError(callbackErrString, true);
		}

		final int     errorCode = errMsgId;
		final String errMsgStr = callbackErrString.toString();

		long errorTimeoutMillis = getErrorTimeoutMillis();
		// The report waits so the user can read the error; e.g. with mIsOnScreen false, code 7 is
		// reported after 1600 ms.
		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendErrorCode(errorCode, errMsgStr);
			}
		}, errorTimeoutMillis);

		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
	}

	private long getErrorTimeoutMillis() {
		return mIsOnScreen ? 0 : ERROR_TIMEOUT_MILLIS;
	}

	/**
	 * Maps a platform code to one Callback method: 7 or 9 with no failed match so far goes to
	 * onLockout, 7 or 9 after at least one failure goes to onError with -1, 10 goes to onCancel,
	 * and any other code goes to onError plus 2000, so code 3 becomes 2003.
	 */
	private void sendErrorCode(int errCode, String errMsg) {
		if ((errCode == 7 || errCode == 9) && mAuthFailCount <= 0) {
			doLockout();
			return;
		} else if ((errCode == 7 || errCode == 9) && mAuthFailCount > 0) {
			errCode = -1;
		} else if (errCode == 10) {
			doCancel();
			return;
		} else {
			errCode = errCode + 2000;
		}
		doError(errCode, errMsg);
	}


	@Override
	public void onAuthenticationFailed() {
		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));

		if (mSelfCancelled) {
			OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString("") + mSelfCancelled);
			return;
		}

		// Counted before the checks below so a later code 7 or 9 in this scan sees the failure.
		mAuthFailCount++;

		// Message 1 goes to the design's cancel handler on each failed match and on each help
		// message.
		if (mFingerPrintDesign.getCancelHandler() != null) {
			mFingerPrintDesign.getCancelHandler().sendEmptyMessage(1);
		}

		// Not persistent, so the fail text reverts to the hint after ERROR_TIMEOUT_MILLIS.
		showError(mFingerPrintDesign.getFailMessage(mContext), false);
		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
	}

	@Override
	public void onAuthenticationHelp(final int helpMsgId, CharSequence helpString) {
		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));

		// Help texts go through the same conversion as error texts.
		String callbackErrString = getFingerPrintInterfaceErrStr(helpMsgId, helpString.toString());

		OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString("") + helpMsgId);
		OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString("") + callbackErrString);

		if (mSelfCancelled) {
			OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString("") + mSelfCancelled);
			return;
		}

		if (mFingerPrintDesign.getCancelHandler() != null) {
			mFingerPrintDesign.getCancelHandler().sendEmptyMessage(1);
		}

		// Help is shown like a failure and reverts after the same timeout.
		showError(callbackErrString, false);

		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));

		if (mSelfCancelled) {
			OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString("") + mSelfCancelled);
			return;
		}

		// With a delayed success, the success icon and texts are shown first and onAuthenticated
		// runs only after the delay.
		if (mFingerPrintDesign.isPostDelayedSuccessStatus()) {

			long delayMillis = mFingerPrintDesign.getPostDelayMillis();
			if (delayMillis < 0) {
				delayMillis = SUCCESS_DELAY_MILLIS;
			}
			setIconResource(mFingerPrintDesign.getSuccessIconImage(mContext));

			// Clears a pending error reset so it cannot overwrite the success text during the
			// delay.
			if (mUiHandler != null) {
				mUiHandler.removeCallbacksAndMessages(null);
			}

			if (mDescTextView != null) {
				mDescTextView.setText(mFingerPrintDesign.getTitleMessage(mContext));
				mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(mContext));
			}

			if (mErrorTextView != null) {
				mErrorTextView.setTextColor(mFingerPrintDesign.getSuccessColor(mContext));
				mErrorTextView.setText(mFingerPrintDesign.getSuccessMessage(mContext));
			}

			if (mUiHandler != null) {
				mUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						doAuthenticated();
					}
				}, delayMillis);
			}
		} else {
			// Without the delay, pending resets and error reports are dropped and onAuthenticated
			// runs right away.
			if (mUiHandler != null) {
				mUiHandler.removeCallbacksAndMessages(null);
			}
			doAuthenticated();
		}

		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
	}

	/**
	 * These four methods check the callback for null because release clears it while handler work
	 * may still be due.
	 */
	private void doAuthenticated() {
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
		if (mCallback != null) {
			mCallback.onAuthenticated();
		}
	}

	private void doError(int errMsgId, String errString) {
		OnePassLogger.d(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
		if (mCallback != null) {
			mCallback.onError(errMsgId, errString);
		}
	}

	private void doCancel() {
		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
		if (mCallback != null) {
			mCallback.onCancel();
		}
	}

	private void doLockout() {
		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
		if (mCallback != null) {
			mCallback.onLockout();
		}
	}

	/**
	 * show text on dialog
	 */
	private void showError(CharSequence errorText, Boolean isPersist) {
		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
		OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString("") + errorText);

		// After release the context is null, so views are left alone, but the handler step below
		// still runs.
		if (mContext != null) {
			showErrorIcon(true);
			// The icon keeps animating when it is an AnimationDrawable and the design allows
			// animation.
			setIconResource(mTryOver ? mFingerPrintDesign.getOverTryIconResId(mContext) : mFingerPrintDesign.getFailImage(mContext));

			if (mErrorTextView != null) {
				mErrorTextView.setText(errorText);
				mErrorTextView.setTextColor(mFingerPrintDesign.getFailColor(mContext));
			} else {
				OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
			}

			if (mDescTextView != null) {
				mDescTextView.setText(mFingerPrintDesign.getTitleMessage(mContext));
				mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(mContext));
			} else {
				OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
			}
		}


		if (mUiHandler != null) {
			// Each non-persistent error posts another reset without removing earlier ones, so
			// quick failures can run the reset more than once.
			if (!isPersist) {
				mUiHandler.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
			} else {//persist in screen
				// Removes every pending item, including an already posted error report or delayed
				// success.
				mUiHandler.removeCallbacksAndMessages(null);
			}
		} else {
			OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
		}


		OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
	}

	/**
	 * Show error image on dialog.
	 */
	private void showErrorIcon(boolean isError) {
		if (mIvErrorIcon != null) {
			// Hidden when the design disables the error icon, even if an error is shown.
			if (!mFingerPrintDesign.isShowErrorIcon() || !isError) {
				mIvErrorIcon.setVisibility(View.INVISIBLE);
			} else {//show error image
				mIvErrorIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setIconResource(int resourceId) {
		setIconResource(resourceId, true);
	}

	private void setIconResource(int resourceId, boolean isStartAnimation) {

		// The current animation is stopped before the image changes, even when mIcon is null.
		stopIconAnimation();

		if (mIcon == null) {
			OnePassLogger.e(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
			return;
		}

		mIcon.setImageResource(resourceId);
		// startListening passes false here, so the hint icon shown at scan start stays still.
		if (!isStartAnimation) {
			return;
		}

		startIconAnimation();
	}

	public void startIconAnimation() {
		OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
		// Does nothing unless the design enables animated icons; stopIconAnimation checks the same
		// flag.
		if (!mFingerPrintDesign.isUseAniGIF()) {
			OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
			return;
		}

		if (mIcon == null) {
			OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
			return;
		}

		Drawable drawable = mIcon.getDrawable();

		if (drawable == null) {
			OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
			return;
		}

		OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString("") + drawable.toString());

		// Only an AnimationDrawable can start; any other drawable clears the stored reference.
		if (drawable instanceof AnimationDrawable) {
			mIconAniDrawale = (AnimationDrawable) drawable;
			mIconAniDrawale.start();
		} else {
			OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
			mIconAniDrawale = null;
		}

		OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), TlvParser.decodeString(""));
	}

	public void stopIconAnimation() {
		OnePassLogger.i(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
		if (!mFingerPrintDesign.isUseAniGIF()) {
			OnePassLogger.i(CLASS_NAME, TlvParser.decodeString(""), Extension.decodeString(""));
			return;
		}

		// Stops only the drawable this class started, then drops it so the next call does nothing.
		if (mIconAniDrawale != null) {
			mIconAniDrawale.stop();
			mIconAniDrawale = null;
		}
	}

	/**
	 * The callback is cleared before stopListening, so the self-cancel neither reaches it nor
	 * shows text, and pending handler work is removed at the end.
	 */
	public void release() {
		OnePassLogger.d(CLASS_NAME, "release", Extension.decodeString(""));

		mFingerprintManager = null;
		mCallback = null;
		// Must run after the callback is cleared but while mCancellationSignal is still set, so
		// the active scan is cancelled and mSelfCancelled is set.
		stopListening();
		mCancellationSignal = null;
		mResetErrorTextRunnable = null;
		mDescTextView = null;
		mErrorTextView = null;
		mIcon = null;
		mContext = null;
		if (mUiHandler != null) {
			mUiHandler.removeCallbacksAndMessages(null);
		}

		OnePassLogger.d(CLASS_NAME, "release", TlvParser.decodeString(""));
	}

	/**
	 * Should be set before a terminal error arrives, since the delay is read when the error is
	 * handled.
	 */
	public void setOnScreen(boolean isOnScreen) {
		mIsOnScreen = isOnScreen;
	}

	/**
	 * The owner's receiver of final outcomes; each method is reached only through the handler-safe
	 * wrappers above.
	 */
	public interface Callback {
		void onAuthenticated();

		void onError(int errCode, String msg);

		void onCancel();

		void onLockout();
	}

	/**
	 * Returns the dialog to its retry state after a short-lived error: re-enables cancel, hides
	 * the error icon, shows the animated hint image and the fail hint and title texts.
	 */
	private Runnable mResetErrorTextRunnable = new Runnable() {
		@Override
		public void run() {
			OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthChange.unscramble(""));

			// A null context means release has run, so the views are not touched.
			if (mContext == null) {
				OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthChange.unscramble(""));
				return;
			}

			if (mCancelButton != null) {
				mCancelButton.setEnabled(true);
			}

			showErrorIcon(false);
			setIconResource(mFingerPrintDesign.getHintImage(mContext));

			if (mErrorTextView != null) {
				mErrorTextView.setText(mFingerPrintDesign.getFailHintMessage(mContext));
				mErrorTextView.setTextColor(mFingerPrintDesign.getHintColor(mContext));
			} else {
				OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthChange.unscramble(""));
			}

			if (mDescTextView != null) {
				mDescTextView.setText(mFingerPrintDesign.getFailTitleMessage(mContext));
				mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(mContext));
			} else {
				OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthChange.unscramble(""));
			}
			OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthChange.unscramble(""));
		}
	};
}
