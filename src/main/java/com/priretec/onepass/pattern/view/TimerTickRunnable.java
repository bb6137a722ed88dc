/*
 * Runs on each AuthSession timer tick and acts on the session's attemptCount. Depending on the
 * count, it registers, authenticates, changes or verifies the pattern the session holds, runs a
 * combined local and remote check, clears and restyles the pattern screen, reports a lock, or
 * marks the pattern detected. Unknown counts post a type 2 error message. After any branch the
 * session's pattern is cleared. The runnable keeps no state of its own; it reads and updates
 * fields of the session and its authView.
 */
package com.priretec.onepass.pattern.view;

import android.graphics.Color;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.patternlock.PatternDisplayMode;

/**
 * AuthSession, 타이머틱이 발생될때마다 이 수신자가 구동됨.
 */
class TimerTickRunnable implements Runnable {
	/**
	 * The owning session, which supplies the attempt count, pattern data, extras and the auth
	 * view.
	 */
	final AuthSession timer;

	TimerTickRunnable(AuthSession timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		boolean isRes = false;
		OnePassLogger.d("", PatternDbManager.decode(""), PatternDbManager.decode(""));
		OnePassLogger.i("", PatternDbManager.decode(""), PatternDbManager.decode("") + timer.attemptCount);

		switch (timer.attemptCount) {
		case 1:
			timer.authView.regist(timer.pattern);
			break;

		case 2:
			timer.authView.authentication(timer.pattern, timer.pattern);
			break;

		case 3: {

			// A thrown exception is logged and leaves isRes false, so an error is handled like a
			// failed check.
			try {
				isRes = timer.authView.lockManager.reqLocalRemoteAuth(timer.pattern, true);
			} catch (Exception ex) {
				OnePassLogger.e("", PatternDbManager.decode(""), PatternDbManager.decode("") + ex.getMessage());
			}
			if (isRes) {
				// On success the wrong count is reset to 0 on both the view and the lock manager
				// before a type 5 message and a positive result are reported.
				timer.authView.isPatternInputed = true;
				timer.authView.nWrongCnt = 0;
				timer.authView.lockManager.setWrongCount(timer.authView.nWrongCnt);

				timer.authView.iAuthenViewResult.AuthenMessage(
						5,
						timer.authView.getResources().getString(timer.authView.getResourceId(PatternDbManager.decode(""), PatternDbManager.decode("")))
								+ timer.authView.getResources().getString(timer.authView.getResourceId(PatternDbManager.decode(""), PatternDbManager.decode(""))), timer.authView.nWrongCnt);
				timer.authView.iAuthenViewResult.AuthenResult(true, timer.authView.nPatternMode, 0, null);
			} else {
				// On failure the wrong count grows by one, for example from 2 to 3. It is reported
				// in the messages, the three TTS announcements and the result, then saved to the
				// lock manager.
				timer.authView.isPatternInputed = false;
				timer.authView.nWrongCnt += 1;
				timer.authView.iAuthenViewResult.AuthenMessage(2, timer.authView.lockManager.getMessage(), timer.authView.nWrongCnt);

				timer.authView.setTTS(timer.authView.getResources().getString(timer.authView.getResourceId(PatternDbManager.decode(""), PatternDbManager.decode("")))
						+ timer.authView.getResources().getString(timer.authView.getResourceId(PatternDbManager.decode(""), PatternDbManager.decode(""))));
				timer.authView.setTTS(timer.authView.lockManager.getMessage() + PatternDbManager.decode("") + timer.authView.nWrongCnt + PatternDbManager.decode("")
						+ timer.authView.patternDesign.getMaxWrongCnt() + PatternDbManager.decode(""));
				timer.authView.setTTS(timer.authView.getResources().getString(timer.authView.getResourceId(PatternDbManager.decode(""), PatternDbManager.decode(""))));

				timer.authView.iAuthenViewResult.AuthenResult(false, timer.authView.nPatternMode, timer.authView.nWrongCnt, null);
				timer.authView.lockManager.setWrongCount(timer.authView.nWrongCnt);

				timer.authView.patternView.setDisplayMode(PatternDisplayMode.WRONG);

				// A new 3000 ms session is started as a local variable, so the view's mClearTimer
				// is not replaced.
				AuthSession timeoutTimer = new AuthSession(timer.authView, 3000L, 3000L, 0, null);
				timeoutTimer.startTimeout();
			}
			break;
		}

		case 7:
			timer.authView.change(timer.pattern, timer.pattern2, timer.pattern, timer.saveBundle);
			break;

		case 8:
			timer.authView.changeVerify(timer.pattern, timer.saveBundle);
			break;

		case 0: {
			// The reset runs only while isTimerStarted is set; otherwise a mode 0 tick changes
			// nothing.
			if (timer.authView.isTimerStarted) {
				timer.authView.clear();

				timer.authView.isPatternInputed = false;
				// Color.parseColor throws IllegalArgumentException for any colour string it cannot
				// parse.
				timer.authView.patternView.setDotColor(Color.parseColor(timer.authView.patternDesign.getPointColor()));
				timer.authView.patternView.setCircleColor(Color.parseColor(timer.authView.patternDesign.getSelPointColor()));
				timer.authView.patternView.setPathColor(Color.parseColor(timer.authView.patternDesign.getLineColor()));
				timer.authView.patternView.setEnabled(true);
				timer.authView.patternView.setDotAplha(timer.authView.patternDesign.getDotAlpha());
				timer.authView.patternView.setLineAlpha(timer.authView.patternDesign.getLineAlpha());
				timer.authView.iAuthenViewResult.AuthenMessage(7, "", timer.authView.nWrongCnt);
			}
			break;
		}
		// Lock상태인 경우에 대한 처리
		case 4:
			// For a lock, input stays disabled and the failure result carries the session's
			// extras, which are then set to null so they are delivered once.
			timer.authView.isPatternInputed = true;
			timer.authView.patternView.setInputEnabled(false);
			timer.authView.iAuthenViewResult.AuthenResult(false, timer.authView.nPatternMode, timer.authView.nWrongCnt, timer.extras);
			timer.extras = null;
			break;

		case 5:
			timer.authView.setPatternDetected();
			break;

		default:
			timer.authView.iAuthenViewResult.AuthenMessage(2, PatternDbManager.decode(""), timer.authView.nWrongCnt);

			break;
		}

		// Called after every branch, including the default error message.
		timer.clearPattern();
		OnePassLogger.i("", PatternDbManager.decode(""), PatternDbManager.decode("") + timer.attemptCount);
		OnePassLogger.d("", PatternDbManager.decode(""), PatternDbManager.decode(""));
	}
}
