/*
 * Dialog button listener that ends pattern authentication on the custom view, whichever button was
 * pressed.
 */
package com.priretec.onepass.pattern.view;

import android.content.DialogInterface;

/**
 * 다이얼로그 버튼 클릭 리스너
 */
class PatternCancelListener implements DialogInterface.OnClickListener {
	final PatternCustomView view;

	PatternCancelListener(PatternCustomView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		view.finishAuth();
	}
}
