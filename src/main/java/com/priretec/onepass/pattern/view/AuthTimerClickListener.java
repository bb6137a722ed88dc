package com.priretec.onepass.pattern.view;

import android.view.View;

/**
 * A touch on the pattern grid restarts the standby timer.
 */
class AuthTimerClickListener implements View.OnClickListener {
	final PatternAuthView view;

	AuthTimerClickListener(PatternAuthView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// Every click on the view pushes the standby timeout back.
		view.setTimer();
	}
}
