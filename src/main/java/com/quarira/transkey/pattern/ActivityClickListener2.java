package com.quarira.transkey.pattern;

import android.view.View;

/**
 * Click listener that forwards clicks to TransKeyPatternActivity2
 */
class ActivityClickListener2 implements View.OnClickListener {
    /**
     * Constructor to initialize with the instance of the TransKeyPatternActivity2
     *
     * @param activity The activity to handle onClick event
     */
    ActivityClickListener2(TransKeyPatternActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelAndFinish();
    }

    private final TransKeyPatternActivity2 activity;
}
