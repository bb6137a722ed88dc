package com.priretec.onepass.pattern.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.priretec.onepass.pattern.core.CryptoByteUtils;

/**
 * A one-shot timer of {@link PatternAuthView}: when it runs out, {@link TimerTickRunnable} carries out
 * the step given as attemptCount (register, authenticate, reset the grid, ...) with the entered pattern.
 */
class AuthSession {
	/**
	 * Bound to the main looper, so the tick always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TimerTickRunnable tick = new TimerTickRunnable(this);
	private final long millisInFuture;

	final PatternAuthView authView;
	final int attemptCount;
	char[] pattern;
	String pattern2;
	Bundle saveBundle;
	Bundle extras;

	/**
	 * countDownInterval is not kept: a single delayed tick fires, with no intermediate ticks.
	 */
	AuthSession(PatternAuthView authView, long millisInFuture, long countDownInterval, int attemptCount, char[] pattern) {
		this.authView = authView;
		this.millisInFuture = millisInFuture;
		this.attemptCount = attemptCount;
		this.pattern = pattern;
	}

	void startTimeout() {
		// Removing first means a restart never leaves two ticks pending.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, millisInFuture);
	}

	void cancelTimeout() {
		handler.removeCallbacks(tick);
	}

	void setExtras(Bundle extras) {
		this.extras = extras;
	}

	void setSavedState(Bundle saveBundle) {
		this.saveBundle = saveBundle;
	}

	void setPendingMessage(String pattern2) {
		this.pattern2 = pattern2;
	}

	/**
	 * Overwrites the entered characters in place; the field keeps the same array.
	 */
	void clearPattern() {
		if (pattern != null) {
			CryptoByteUtils.clearChars(pattern);
		}
	}
}
