package com.quarira.transkey.pattern;

import android.view.View;

/**
 * Click listener that forwards clicks to TransKeyPatternActivity
 */
class PatternActivityClickListener implements View.OnClickListener {
    /**
     * Constructor to initialize with the instance of the TransKeyPatternActivity
     *
     * @param activity The activity to handle onClick event
     */
    PatternActivityClickListener(TransKeyPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.notifyCancelled();
    }

    private final TransKeyPatternActivity activity;
}
