/*
 * Finishes the owning PatternAuthActivity when its pattern dialog closes and applies a transition
 * chosen by the dialog animation style in PatternDesign. Each handled style resolves an enter and
 * an exit animation through the activity's getResourceId, with the arguments passed through
 * PatternSvrResultCode.unmaskString and PatternDbManager.decodeString.
 */
package com.priretec.onepass.pattern;

import android.content.DialogInterface;

import com.priretec.onepass.pattern.core.PatternSvrResultCode;
import com.priretec.onepass.pattern.core.PatternDbManager;

/**
 * Attached for auth mode 5 and invoked once each time that dialog is dismissed, whether by
 * completion, timeout, back press or cancel.
 */
class ResultDismissListener implements DialogInterface.OnDismissListener {

    final PatternAuthActivity activity;

    ResultDismissListener(PatternAuthActivity authActivity) {
        this.activity = authActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // finish() comes before overridePendingTransition so that the override applies to this
        // activity's exit.
        activity.finish();

        // Styles 0 to 3 are mapped to animation pairs; any other value, including 4, leaves the
        // system default transition in place.
        switch (activity.patternDesign.getDialogAnimationStyle()) {

            case 0:
                activity.overridePendingTransition(activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                                PatternDbManager.decodeString("")));
                break;
            case 1:
                activity.overridePendingTransition(activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                                PatternDbManager.decodeString("")));
                break;
            case 2:
                activity.overridePendingTransition(activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                                PatternDbManager.decodeString("")));
                break;
            case 3:
                activity.overridePendingTransition(activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                        PatternDbManager.decodeString("")),
                        activity.getResourceId(PatternSvrResultCode.unmaskString(""),
                                PatternDbManager.decodeString("")));
                break;

        }
    }
}
