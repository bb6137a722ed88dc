package com.quarira.transkey.pattern.zhanghai;

/** Clears the pattern of a BasePatternActivity2 once its clear delay has passed. */
class PatternClearRunnable2 implements Runnable {

    private final BasePatternActivity2 activity;

    PatternClearRunnable2(BasePatternActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // patternView is read when this runs, not when the runnable was created.
        activity.patternView.clearPattern();
    }
}
