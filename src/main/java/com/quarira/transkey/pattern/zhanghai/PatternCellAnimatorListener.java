package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Forgets a cell's position animator once it has ended. */
class PatternCellAnimatorListener extends AnimatorListenerAdapter {

    final PatternView2 patternView;
    final PatternCell cell;

    PatternCellAnimatorListener(PatternView2 patternView, PatternCell cell) {
        this.patternView = patternView;
        this.cell = cell;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        cell.animator = null;
    }
}
