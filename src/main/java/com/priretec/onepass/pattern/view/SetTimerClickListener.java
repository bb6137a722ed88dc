/*
 * Click listener that forwards each click on its view to the pattern view's setTimer call.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

class SetTimerClickListener implements View.OnClickListener {
	final PatternCustomView view;

	SetTimerClickListener(PatternCustomView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.patternView.setTimer();
	}
}
