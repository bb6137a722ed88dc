/*
 * Listener that runs a given action when an animation ends; AnimatorListenerAdapter also delivers
 * onAnimationEnd after a cancel, so the action runs then too.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RunOnAnimationEnd extends AnimatorListenerAdapter {

    final PatternView patternView;
    final Runnable endAction;

    RunOnAnimationEnd(PatternView patternView, Runnable endAction) {
        this.patternView = patternView;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        endAction.run();
    }
}
