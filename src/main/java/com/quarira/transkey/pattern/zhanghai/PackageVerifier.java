/*
 * Adapts a Runnable into an animator callback, so attaching this listener to an animation fires
 * the action once that animation stops.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Runs an action when a PatternView2 cell animation ends. */
class PackageVerifier extends AnimatorListenerAdapter {

    final PatternView2 patternView;
    final Runnable endAction;

    PackageVerifier(PatternView2 patternView, Runnable endAction) {
        this.patternView = patternView;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // AnimatorListenerAdapter also reaches onAnimationEnd after a cancel, so the action runs
        // on cancellation too.
        endAction.run();
    }
}
