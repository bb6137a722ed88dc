/*
 * Cancel-button handler for the pattern custom view. It ignores clicks once a pattern has been
 * entered and logs a line for modes 4, 5 and 7. It then has the lock manager send a cancel and
 * finishes authentication.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.FilePropertyStore;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

/**
 * 취소 버튼 클릭 리스너
 */
class SubmitCancelClickListener implements View.OnClickListener {
	final PatternCustomView view;

	SubmitCancelClickListener(PatternCustomView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// Returning early keeps a cancel from being sent after the pattern view reports an entered
		// pattern.
		if (view.patternView.isPatternInputed()) {
			return;
		}

		if (view.currentMode == 4) {
			OnePassLogger.i("", FilePropertyStore.decode(""), PatternSvrResultCode.decode(""));
		} else if (view.currentMode == 5) {
			OnePassLogger.i("", FilePropertyStore.decode(""), PatternSvrResultCode.decode(""));
		} else if (view.currentMode == 7) {
			OnePassLogger.i("", FilePropertyStore.decode(""), PatternSvrResultCode.decode(""));
		}

		view.lockManager.setSendResult(false);
		if (!view.lockManager.isSendResult()) {
			view.lockManager.sendCancel();
		}

		// Authentication is finished only after the cancel request, whichever mode was logged.
		view.finishAuth();
	}
}
