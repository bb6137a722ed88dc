/*
 * On dialog dismissal, sets the lock manager's wrong count back to 0 before sending the try count
 * with the bundle held since construction.
 */
package com.priretec.onepass.pattern.view;

import android.content.DialogInterface;
import android.os.Bundle;

class WrongCountResetDismissListener implements DialogInterface.OnDismissListener {
	final PatternCustomView view;
	final Bundle bundle;

	WrongCountResetDismissListener(PatternCustomView view, Bundle bundle) {
		this.view = view;
		this.bundle = bundle;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		view.lockManager.setWrongCount(0);
		view.lockManager.sendTryCnt(bundle);
	}
}
