package com.priretec.onepass.pattern;

import android.content.DialogInterface;

import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.m.PatternInfo;

/**
 * Closes PatternAuthActivity when its registration dialog is dismissed, with the dialog's exit animation.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    final PatternAuthActivity activity;

    DialogDismissListener(PatternAuthActivity authActivity) {
        this.activity = authActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // overridePendingTransition only applies to the transition that finish() starts, so it
        // must come after it.
        activity.finish();

        // Styles 0 to 3 get the exit animation; any other style closes with the default
        // transition.
        switch (activity.patternDesign.getDialogAnimationStyle()) {
            case 0:
            case 1:
            case 2:
            case 3:
                activity.overridePendingTransition(activity.getResourceId(PatternInfo.decode(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(PatternInfo.decode(""),
                                PatternDbManager.decodeString("")));
                break;
        }
    }
}
