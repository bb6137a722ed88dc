/*
 * Click listener for the pattern custom view that only writes a debug log entry on each click and
 * changes no state.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.FilePropertyStore;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

class LogClickListener implements View.OnClickListener {
	final PatternCustomView view;

	LogClickListener(PatternCustomView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		OnePassLogger.d("PatternCustomView", FilePropertyStore.decode(""), PatternSvrResultCode.decode(""));
	}
}
