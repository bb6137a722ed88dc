/*
 * When the dialog is dismissed, resets the lock manager's wrong count to 0 and then sends the try
 * count with the bundle given at construction.
 */
package com.priretec.onepass.pattern.view;

import android.content.DialogInterface;
import android.os.Bundle;

class TryCountSendDismissListener implements DialogInterface.OnDismissListener {
	final PatternCustomView view;
	final Bundle bundle;

	TryCountSendDismissListener(PatternCustomView view, Bundle bundle) {
		this.view = view;
		this.bundle = bundle;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		view.lockManager.setWrongCount(0);
		view.lockManager.sendTryCnt(bundle);
	}
}
