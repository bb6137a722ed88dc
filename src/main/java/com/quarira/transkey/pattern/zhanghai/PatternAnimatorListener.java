package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation listener that runs an optional action when the animation ends
 */
class PatternAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Constructor for class to initialize instance
     *
     * @param view   The PatternView the animation belongs to
     * @param action Action to run when the animation ends, may be null
     */
    PatternAnimatorListener(final PatternView view, Runnable action) {
        this.view = view;
        this.endAction = action;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (endAction != null) {
            endAction.run();
        }
    }

    final PatternView view;
    final Runnable endAction;
}
