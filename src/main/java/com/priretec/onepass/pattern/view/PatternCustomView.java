package com.priretec.onepass.pattern.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.common.listener.IOPAuthnrCancelCallback;
import com.priretec.onepass.common.listener.IOPAuthnrStatusListener;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.AuthenCallback;
import com.priretec.onepass.pattern.core.FilePropertyStore;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern screen: a layout holding a {@link PatternAuthView} with its title, content and message
 * texts, the close icon and the cancel button. It shows the texts the pattern view sends, speaks them
 * when accessibility is on, and ends the screen once the pattern view reports its result. The view
 * ids are hidden names of the app's layout, like the other resources of this package.
 */
public class PatternCustomView extends LinearLayout implements AuthenCallback, IOPAuthnrCancelCallback {
	private static final String TAG = "PatternCustomView";

	Context context;
	PatternAuthView patternView;
	LockManager lockManager;
	PatternDesign patternDesign;
	int currentMode;
	TextView titleText;
	TextView contentText;
	TextView errorText;
	ImageView closeIcon;

	private TextToSpeech tts;
	private boolean ttsReady;
	private final List<String> pendingTexts = new ArrayList<>();
	private PatternCallback finishListener;
	private IOPAuthnrStatusListener statusListener;
	private boolean finished;

	public PatternCustomView(Context context) {
		super(context);
		this.context = context;
	}

	public PatternCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PatternCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	static int getResourceId(PatternCustomView view, String type, String name) {
		// getIdentifier gives 0 for an unknown name, and findViewById(0) then gives null, hence
		// the null checks in process().
		return view.context.getResources().getIdentifier(name, type, view.context.getPackageName());
	}

	private <T extends View> T find(String type, String name) {
		return findViewById(getResourceId(this, type, name));
	}

	/**
	 * Starts the screen for a mode (4 register, 5 authenticate, 7 change) with the request's data.
	 */
	public void process(int mode, Bundle extras, Context ctx) {
		OnePassLogger.i(TAG, "process", "mode " + mode);
		// This context replaces the constructor's one for resources, dialogs and speech from here
		// on.
		context = ctx;
		currentMode = mode;
		// Reset so a reused view can finish again after a new process().
		finished = false;
		patternDesign = PatternDesign.getInstance(ctx);
		lockManager = LockManager.getInstance(ctx);

		// The pattern view is used without a null check, so the layout must contain it.
		patternView = find(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""));
		titleText = find(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""));
		contentText = find(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""));
		errorText = find(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""));
		closeIcon = find(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""));
		View cancelButton = find(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""));
		View logo = find(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""));

		// Mode and extras must reach the pattern view before colours and texts are applied.
		patternView.setMode(mode);
		patternView.setAddInfo(extras);
		patternView.setAuthenViewResult(this);
		applyColors();

		if (titleText != null) {
			// 4 gives the registration text, 7 the change text, any other mode the authentication
			// text.
			titleText.setText(mode == 4 ? patternDesign.getTitleRegist() : mode == 7 ? patternDesign.getTitleChange() : patternDesign.getTitleAuth());
		}
		if (contentText != null) {
			contentText.setText(mode == 4 ? patternDesign.getContentRegist() : mode == 7 ? patternDesign.getContentChange() : patternDesign.getContentAuth());
		}
		if (errorText != null) {
			// INVISIBLE rather than GONE keeps the message's space, so the layout does not jump
			// when it appears.
			errorText.setVisibility(View.INVISIBLE);
		}
		if (closeIcon != null) {
			closeIcon.setVisibility(patternDesign.isHideClose() ? View.GONE : View.VISIBLE);
			closeIcon.setOnClickListener(new CancelClickListener(this));
			closeIcon.setOnHoverListener(new PatternHoverListener2(this));
		}
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new SubmitCancelClickListener(this));
		}
		if (logo != null) {
			logo.setOnClickListener(new LogClickListener(this));
		}
		setOnClickListener(new SetTimerClickListener(this));
		setAccessibilityDelegate(new AccessibilityEventFilter(this));

		AccessibilityManager accessibility = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Speech is created only while accessibility is on; otherwise tts stays null and speak()
		// does nothing.
		if (accessibility != null && accessibility.isEnabled()) {
			tts = new TextToSpeech(ctx, new TtsInitListener(this));
		}
	}

	private void applyColors() {
		// An empty colour keeps the pattern view's default; a malformed one makes Color.parseColor
		// throw IllegalArgumentException.
		if (!TextUtils.isEmpty(patternDesign.getPointColor())) {
			patternView.setDefaultColor(Color.parseColor(patternDesign.getPointColor()));
		}
		if (!TextUtils.isEmpty(patternDesign.getSelPointColor())) {
			patternView.setSelectedColor(Color.parseColor(patternDesign.getSelPointColor()));
		}
		if (!TextUtils.isEmpty(patternDesign.getLineColor())) {
			patternView.setLineColor(Color.parseColor(patternDesign.getLineColor()));
		}
		if (!TextUtils.isEmpty(patternDesign.getErrorColor())) {
			patternView.setErrorColor(Color.parseColor(patternDesign.getErrorColor()));
		}
		patternView.setDotAlpha(patternDesign.getDotAlpha());
		patternView.setLineAlpha(patternDesign.getLineAlpha());
	}

	@Override
	public boolean AuthenMessage(int type, String text, int wrongCount) {
		// Returns false for message types this screen does not handle.
		switch (type) {
			case PatternAuthView.MODE_TITLE:
				setText(titleText, text);
				break;
			case PatternAuthView.MODE_CONTENT:
			case PatternAuthView.MODE_AUTH_TEXT:
			case PatternAuthView.MODE_REG_TEXT:
				setText(contentText, text);
				break;
			case PatternAuthView.MODE_DESC:
				if (errorText != null) {
					errorText.setText(text);
					errorText.setVisibility(View.VISIBLE);
				}
				break;
			case PatternAuthView.MODE_TTS:
				speak(text, false);
				break;
			case PatternAuthView.MODE_CANCEL_TTS:
				speak(text, true);
				break;
			case PatternAuthView.MODE_REMOVE_DESC:
				if (errorText != null) {
					// Posted so that hiding runs after the current message has been handled.
					post(new HideViewRunnable(this));
				}
				break;
			default:
				return false;
		}
		return true;
	}

	private static void setText(TextView view, String text) {
		// A null text leaves the view's current text.
		if (view != null && text != null) {
			view.setText(text);
		}
	}

	@Override
	public boolean AuthenResult(boolean success, int mode, int wrongCount, Bundle extras) {
		OnePassLogger.i(TAG, "AuthenResult", "success " + success + ", mode " + mode + ", wrong " + wrongCount);
		if (success) {
			finishAuth();
		} else if (extras != null) {
			// locked: tell the user, and report the count once the notice is gone
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(patternDesign.getDescFailMax()).setCancelable(false);
			// In change mode OK returns and dismissing resets the wrong count; in the other modes
			// OK cancels and dismissing sends the try count.
			if (currentMode == 7) {
				builder.setPositiveButton(android.R.string.ok, new ReturnClickListener(this));
				builder.setOnDismissListener(new WrongCountResetDismissListener(this, extras));
			} else {
				builder.setPositiveButton(android.R.string.ok, new PatternCancelListener(this));
				builder.setOnDismissListener(new TryCountSendDismissListener(this, extras));
			}
			builder.show();
		}
		return true;
	}

	private void speak(String text, boolean flush) {
		if (tts == null || TextUtils.isEmpty(text)) {
			return;
		}
		// A flush drops queued texts and stops current speech before the new text is queued.
		if (flush) {
			pendingTexts.clear();
			if (ttsReady) {
				tts.stop();
			}
		}
		pendingTexts.add(text);
		// Until the engine is ready, texts wait in pendingTexts in arrival order.
		if (ttsReady) {
			speakTexts();
		}
	}

	/** Speaks the queued texts (called once the speech engine is up, then on each new text). */
	void speakTexts() {
		// Marked ready even when tts is gone, so later texts take the direct path and are dropped
		// by the null check.
		ttsReady = true;
		if (tts == null) {
			return;
		}
		for (String text : pendingTexts) {
			// QUEUE_ADD keeps the texts in the order they were queued.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, TAG);
		}
		pendingTexts.clear();
	}

	/** Ends the screen: stops speech and tells whoever shows this view. */
	void finishAuth() {
		// Guard so the listener and patternFinish run only once per process() call.
		if (finished) {
			return;
		}
		finished = true;
		if (tts != null) {
			tts.stop();
			// Shutdown frees the engine; nulling tts turns later speak() calls into no-ops.
			tts.shutdown();
			tts = null;
		}
		ttsReady = false;
		if (finishListener != null) {
			// The finish listener is called through onTimeout on every finish, success or not.
			finishListener.onTimeout();
		}
		if (patternDesign != null) {
			patternDesign.patternFinish();
		}
	}

	@Override
	public void onAuthnrCancel() {
		// The cancel goes out before the screen ends.
		lockManager.sendCancel();
		finishAuth();
	}

	public void setFinishListener(PatternCallback finishListener) {
		this.finishListener = finishListener;
	}

	public IOPAuthnrStatusListener getAuthnrStatusListener() {
		return statusListener;
	}

	public IOPAuthnrCancelCallback getCancelCallback() {
		return this;
	}

	public int getMode() {
		return currentMode;
	}
}
