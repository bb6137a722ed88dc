/*
 * Handles a tap on the pattern screen's cancel control for the owning PatternCustomView. If a
 * pattern is already being entered, the tap is only logged. Otherwise it logs, asks the lock
 * manager to cancel and then finishes authentication.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.m.PatternInfo;

class CancelClickListener implements View.OnClickListener {
    final PatternCustomView view;

    CancelClickListener(PatternCustomView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // While the pattern view reports input, the tap ends here, so neither sendCancel nor
        // finishAuth runs.
        if (this.view.patternView.isPatternInputed()) {
            OnePassLogger.i("", PatternDbManager.decodeString(""), PatternInfo.decode(""));
            return;
        }
        String sB = PatternDbManager.decodeString("");
        String str = "";
        OnePassLogger.d(str, sB, PatternInfo.decode(str));
        int iCurrentMode = this.view.currentMode;
        // Mode 4 only chooses a different log message; the cancel steps below run the same in
        // every mode.
        String sB2 = iCurrentMode == 4 ? PatternDbManager.decodeString("") : PatternDbManager.decodeString("");
        String str2 = "";
        OnePassLogger.i("", sB2, PatternInfo.decode(str2));
        // The cancel goes to the lock manager first, and then the view finishes authentication.
        this.view.lockManager.sendCancel();
        this.view.finishAuth();
    }
}
