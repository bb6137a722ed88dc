/*
 * Listener for a cell animation that, when the animation ends or is cancelled, drops the animator
 * from the shared CellAnimationState.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ClearStateOnAnimationEnd extends AnimatorListenerAdapter {

    final PatternView patternView;
    final CellAnimationState state;

    ClearStateOnAnimationEnd(PatternView patternView, CellAnimationState state) {
        this.patternView = patternView;
        this.state = state;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the animator reference is cleared; other fields of the state are left untouched.
        state.animator = null;
    }
}
