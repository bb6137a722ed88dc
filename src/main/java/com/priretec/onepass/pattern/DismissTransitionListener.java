/*
 * Closes the owning PatternAuthActivity when its pattern dialog is dismissed and picks the exit
 * transition from the dialog animation style held by PatternDesign. It reads the activity's
 * package-private patternDesign field and resolves both animation resources through the activity's
 * getResourceId helper.
 */
package com.priretec.onepass.pattern;

import android.content.DialogInterface;

import com.priretec.onepass.pattern.core.AesCipher;
import com.priretec.onepass.pattern.core.PatternDbManager;

/**
 * Attached as the dismiss listener for auth mode 7 in PatternAuthActivity.onCreate, so it runs
 * once for each dismissal of that dialog.
 */
class DismissTransitionListener implements DialogInterface.OnDismissListener {

    final PatternAuthActivity activity;

    DismissTransitionListener(PatternAuthActivity authActivity) {
        this.activity = authActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // finish() comes before overridePendingTransition so that the chosen pair replaces the
        // default animation of this very finish.
        activity.finish();

        // Styles 0 to 3 each resolve an enter and an exit animation by name; any other style, such
        // as 4, falls through and keeps the platform default transition.
        switch (activity.patternDesign.getDialogAnimationStyle()) {
            case 0:
                activity.overridePendingTransition(activity.getResourceId(AesCipher.decode(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(AesCipher.decode(""),
                                PatternDbManager.decodeString("")));
                break;
            case 1:
                activity.overridePendingTransition(activity.getResourceId(AesCipher.decode(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(AesCipher.decode(""),
                                PatternDbManager.decodeString("")));
                break;
            case 2:
                activity.overridePendingTransition(activity.getResourceId(AesCipher.decode(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(AesCipher.decode(""),
                                PatternDbManager.decodeString("")));
                break;
            case 3:
                activity.overridePendingTransition(activity.getResourceId(AesCipher.decode(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(AesCipher.decode(""),
                                PatternDbManager.decodeString("")));
                break;

        }
    }
}
